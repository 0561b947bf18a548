/*
 * A Vector of activities with a push alias and a bulk finish; the loop finishes element 0
 * repeatedly, so it ends only once finished activities are removed from the vector elsewhere.
 */
package com.jd.surdoc.dmv;

import android.app.Activity;

import com.jd.util.SurdocLog;

import java.util.Vector;

public class ActivityStack<T extends Activity> extends Vector<Activity> {
    
    public boolean push(T baseActivity){
       return this.add(baseActivity);
    }
    
    
    public synchronized void removeAllElements(){
        while(!this.isEmpty()){
            SurdocLog.i("[ActivityStack]", "[removeAllElements]finish:" + this.get(0));
            this.get(0).finish();
        }
    }
}
