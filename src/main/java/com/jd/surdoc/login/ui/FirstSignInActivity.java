/*
 * Shows a first-run welcome screen and sets the stay-signed-in flag as soon as it is created. It
 * can be left in three ways: the continue button, the back key, or returning from the settings
 * screen it can open. Each of these only finishes this activity, so whatever lies beneath it in
 * the back stack is shown next.
 */
package com.jd.surdoc.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.settings.SettingsActivity;

/**
 * First sign in login interface
 *
 */
public class FirstSignInActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_start_view_2);
        
        int mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        ImageView  iv_bottom=(ImageView)findViewById(R.id.iv_daohang_bottom);  
        // The bottom image fills the screen width and keeps a 480:120 height ratio. On a 720 px
        // wide screen the height is 720*120/480 = 180 px; multiplying before dividing keeps
        // integer precision.
        LinearLayout.LayoutParams layoutParams 
        = new LinearLayout.LayoutParams(mScreenWidth, (mScreenWidth*120)/480);  
        iv_bottom.setLayoutParams(layoutParams); 
        
        // The flag is stored before any button is pressed, so it is set even when the user leaves
        // with the back key.
        ServiceContainer.getInstance().getAppStateService().setStaySignIn(FirstSignInActivity.this, true);
        
        Button cn = (Button)findViewById(R.id.btn_continue);
        cn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FirstSignInActivity.this.finish();
            }
        });
        
        TextView changeSettings = (TextView)findViewById(R.id.btn_change_settings);
        changeSettings.setText(Html.fromHtml("<u>"+getString(R.string.change_default_settings)+"</u>"));
        changeSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(FirstSignInActivity.this, SettingsActivity.class);
                intent.putExtra("fromFirst", true);
                // The request code 1550 is matched in onActivityResult, which closes this screen
                // once settings returns.
                startActivityForResult(intent, 1550);
            }
        });
    }
    

    /**
     * 页面按键处理方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key, the same as the continue button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancelled one, finishes this screen, so the user never
		// comes back to the welcome page from settings.
		if(requestCode == 1550){			
			finish();
		}	
	}
}
