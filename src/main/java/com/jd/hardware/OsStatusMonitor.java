/*
 * Gives callers two separate watches. File watches report new or finished files in a local folder
 * together with the remote folder they belong to. One network watch reports the current network
 * type on each connectivity broadcast. File observers pile up in a list until
 * stopMonitoringFileChanges stops and drops all of them at once, while the network watch holds a
 * single receiver that stopMonitoringNetworkChanges unregisters.
 */
package com.jd.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.FileObserver;

import com.jd.util.NetworkUtil;
import com.jd.util.NetworkUtil.NETWORK_TYPE;
import com.jd.util.SurdocLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches folders for new files (FileObserver) and the network (CONNECTIVITY_ACTION) for the listeners.
 */
public class OsStatusMonitor {
    public static final String TAG = "OsStatusMonitor";

    public interface IFileChangeListener {
        void onFileChanged(String remotePath, String localPath);
    }

    public interface INetworkChangeListener {
        void onNetworkChange(NETWORK_TYPE type);
    }

    // Observers are held here: one that is no longer referenced stops when collected.
    private List<FileObserver> observers = new ArrayList<FileObserver>();
    private BroadcastReceiver networkReceiver;

    /**
     * Reports each file of the folder (not its subfolders) once written or moved in, as the
     * remote folder and the file's full path.
     */
    public void startMonitoringFileChanges(final String remotePath, final String localPath,
            final IFileChangeListener listener) {
        FileObserver observer = new FileObserver(localPath,
                FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                // FileObserver passes a null path for some events, such as ones on the watched
                // folder itself, and then there is no file to report.
                if (path == null) {
                    return;
                }
                // The event path is relative to the watched folder, so it is resolved against
                // localPath, e.g. "a.jpg" under "/sdcard/DCIM" gives "/sdcard/DCIM/a.jpg".
                File file = new File(localPath, path);
                // A CREATE counts only for a file that already holds data; an empty one is
                // reported at its CLOSE_WRITE.
                if (!file.isFile() || ((event & FileObserver.ALL_EVENTS) == FileObserver.CREATE
                        && file.length() == 0)) {
                    // Folders, files already gone and CREATE events of still-empty files end here;
                    // masking with ALL_EVENTS drops bits outside the event set before the
                    // comparison with CREATE.
                    return;
                }
                SurdocLog.i(TAG, "file changed " + file.getPath());
                // One file can be reported twice: a file created with data passes at CREATE and
                // again at CLOSE_WRITE. The listener runs on FileObserver's own thread, not the
                // main thread.
                listener.onFileChanged(remotePath, file.getPath());
            }
        };
        observer.startWatching();
        // Adding and the stop loop share one lock on the list, so a stop never walks the list
        // while an add is under way.
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void stopMonitoringFileChanges() {
        synchronized (observers) {
            for (FileObserver observer : observers) {
                observer.stopWatching();
            }
            // Clearing drops the references so the stopped observers can be collected, and a later
            // start begins with an empty list.
            observers.clear();
        }
    }

    /**
     * Registers on the application context, so any context of the app can stop it.
     */
    public void startMonitoringNetworkChanges(Context context, final INetworkChangeListener listener) {
        final Context appContext = context.getApplicationContext();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The type is read through the application context captured at registration, not
                // through the broadcast's context.
                NETWORK_TYPE type = NetworkUtil.getCurrentNetworkType(appContext);
                SurdocLog.i(TAG, "network changed " + type);
                listener.onNetworkChange(type);
            }
        };
        appContext.registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopMonitoringNetworkChanges(Context context) {
        // Without a prior start this does nothing. After a stop the field is null, so a second
        // stop does nothing either.
        if (networkReceiver != null) {
            context.getApplicationContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
