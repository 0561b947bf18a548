/*
 * Hosts the automatic backup in an Android Service. onCreate fetches the SyncFileController from
 * ServiceContainer, each start command asks it to begin syncing, and onDestroy tears down both the
 * controller and the container. onBind returns null, so the service is only started, never bound.
 */
package com.jd.hardware;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.SyncFileController;

/**
 * The automatic backup's service: runs the SyncFileController while it runs.
 */
public class FileMonitorService extends Service {
    private SyncFileController controller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = ServiceContainer.getInstance().getFileSyncController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // beginSync checks the backup settings and the network itself.
        controller.beginSync();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The controller stops its tasks and monitors and is dropped, so a later start builds a new one.
        controller.destroy();
        ServiceContainer.getInstance().recycle();
        super.onDestroy();
    }
}
