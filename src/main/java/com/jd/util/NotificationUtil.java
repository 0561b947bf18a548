/*
 * Posts and removes the app's status-bar notifications for setting a password, a finished backup
 * and a purchase prompt. Each kind has its own fixed ID, and each sender first cancels any
 * notification with that ID, so a new one replaces the old. Taps open SetPwdActivity,
 * BackupDetailActivity or PurchaseGuideActivity through pending intents.
 */
package com.jd.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jd.surdoc.R;
import com.jd.surdoc.changepwd.SetPwdActivity;
import com.jd.surdoc.signup.PurchaseGuideActivity;
import com.jd.surdoc.sync.BackupDetailActivity;

public class NotificationUtil
{
    /**
     * Each notification kind has a distinct ID, so cancel and notify touch only that kind.
     */
    public static final int CHANGE_PWD_NOTIFICATION_ID = 9999;

    public static final int FINISH_BACKUP_NOTIFICATION_ID = 10000;
    
    public static final int INVITE_ID = 10001;

    public static void sendChangePasswordNotify(Context ctx)
    {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The previous password notification is removed before the new one is posted, so only one
        // is ever shown.
        mNotificationManager.cancel(CHANGE_PWD_NOTIFICATION_ID);

        Notification notification = new Notification(R.drawable.icon_72,
                ctx.getText(R.string.set_pwd_notification), System.currentTimeMillis());

        Intent intent = new Intent(ctx, SetPwdActivity.class);

        // Request code 0 and flags 0 mean an existing matching PendingIntent is reused as it is.
        PendingIntent pendingintent = PendingIntent.getActivity(ctx, 0, intent, 0);

        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.set_pwd_notification_bar);

        notification.contentView = contentView;
        notification.contentIntent = pendingintent;
        // FLAG_NO_CLEAR keeps the notice when the user clears all notifications; only
        // cancelNotification with its ID removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(CHANGE_PWD_NOTIFICATION_ID, notification);
    }

    public static void sendBackupFinishNotify(Context ctx, String title, String content)
    {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(FINISH_BACKUP_NOTIFICATION_ID);

        Notification notification = new Notification(R.drawable.icon_72,
                content, System.currentTimeMillis());

        Intent intent = new Intent(ctx.getApplicationContext(), BackupDetailActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingintent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, intent, 0);

        // Uses the standard layout with the given title and text, unlike the other two, which use
        // custom RemoteViews layouts.
        notification.setLatestEventInfo(ctx.getApplicationContext(), title, content, pendingintent);

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(FINISH_BACKUP_NOTIFICATION_ID, notification);
    }

    public static void sendPurchaseNotify(Context ctx, String title, String content)
    {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(INVITE_ID);

        Notification notification = new Notification(R.drawable.icon_72,
                content, System.currentTimeMillis());

        Intent intent = new Intent(ctx.getApplicationContext(), PurchaseGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingintent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, intent, 0);

        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.purchase_notification_bar);
        notification.contentView = contentView;
        notification.contentIntent = pendingintent;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(INVITE_ID, notification);
    }
    
    /**
     * Removes whichever notification has the given ID; IDs with nothing posted are ignored by
     * NotificationManager.
     */
    public static void cancelNotification(Context ctx,int notifyId)
    {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(notifyId);
    }

}
