/*
 * Shows the upgrade prompt chosen by the UPGRAGE_TYPE intent extra and drives a forced upgrade
 * through to installation. Type 71 gets an optional prompt whose OK asks the upgrade controller
 * for its notification. Type 72 gets a mandatory prompt whose OK starts forceUpgrade with this
 * activity's handler. Any other value, including the default 70, closes the screen at once. The
 * controller then reports through the handler: a wait message shows a spinner, an error message
 * swaps it for an error dialog, and a download-complete message installs the package, closes the
 * app's tracked activities, stops FileMonitorService and finishes.
 */
package com.jd.surdoc.upgrade.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.jd.hardware.FileMonitorService;
import com.jd.surdoc.R;
import com.jd.surdoc.SurdocApplication;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.upgrade.UpgradController;
import com.jd.util.SurdocLog;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class StartInstallActivity extends SherlockActivity {

    /**
     * Spinner shown while the forced download runs; built in onCreateDialog and dropped again with
     * removeDialog.
     */
    private ProgressDialog pd;

    private final int DIALOG_SURGGEST = 100;

    private final int DIALOG_FORCE = 101;

    private final int DIALOG_WAIT = 102;

    private final int DIALOG_ERROR = 103;

    /**
     * Error whose headline and message DIALOG_ERROR displays.
     */
    private SurdocException exception;

    /**
     * Upgrade type read from the intent: 71 optional, 72 forced, anything else means no prompt.
     */
    private int code;

    private AlertDialog alert;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing extra yields 70, which reaches the default branch and finishes without showing
        // anything.
        code = getIntent().getIntExtra("UPGRAGE_TYPE", 70);

        switch (code) {
        case 71:
            showDialog(DIALOG_SURGGEST);
            break;
        case 72:
            showDialog(DIALOG_FORCE);
            break;
        default:
            finish();
            break;
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Every key event reaching the activity is consumed, so Back cannot leave the prompt and
        // the dialog buttons decide.
        return true;
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_SURGGEST:
            dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_menu_info_details)
                    .setTitle(R.string.upgrade_dialog_headline)
                    .setMessage(R.string.upgrade_dialog_message)
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                                    // The optional path only asks the controller for its
                                    // notification and closes this screen at once, without waiting
                                    // for any message on the handler.
                                    ServiceContainer
                                            .getInstance()
                                            .getUpgradeController(
                                                    StartInstallActivity.this)
                                            .sendNotification();

                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.Cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                                    finish();
                                }
                            }).setCancelable(false).create();
            break;

        case DIALOG_FORCE:
            dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_menu_info_details)
                    .setTitle(R.string.upgrade_dialog_headline)
                    .setMessage(R.string.upgrade_dialog_message)
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                                    // The activity stays open after this call; the controller's
                                    // messages to handler move it through wait, error or install.
                                    ServiceContainer
                                            .getInstance()
                                            .getUpgradeController(
                                                    StartInstallActivity.this)
                                            .forceUpgrade(handler);
                                }
                            })
                    .setNegativeButton(R.string.Cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                                    // Declining a forced upgrade closes this screen and calls the
                                    // application's onTerminate directly.
                                    finish();
                                    getApplication().onTerminate();
                                }
                            }).setCancelable(false).create();
            break;
        case DIALOG_WAIT:
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCanceledOnTouchOutside(false);
            dialog = pd;
            break;
        case DIALOG_ERROR:

            // A null exception is replaced by a code-0 SurdocException so getErrorName and
            // getErrorMsgId have an object to answer.
            if (exception == null)
                exception = new SurdocException(0);
            alert = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.ErrorDialog))
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setTitle(this.exception.getErrorName())
                    .setMessage(this.exception.getErrorMsgId())
                    .setPositiveButton(R.string.Close, null).create();
            dialog = alert;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper; the controller can post to it from any thread while dialogs are
     * touched only on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            SurdocLog.i("[StartInstallActivity]", "[handleMessage]msg.arg1:"
                    + msg.arg1);
            super.handleMessage(msg);
            // Messages that arrive after the activity began finishing are dropped, so no dialog is
            // shown on a closing window.
            if (isFinishing())
                return;
            if (msg.what == UpgradController.MSG_SHOW_WAIT) {

                showDialog(DIALOG_WAIT);
            } else if (msg.what == UpgradController.MSG_SHOW_ERROR) {

                // The spinner is removed, not just hidden, so a later wait message builds a new
                // one.
                removeDialog(DIALOG_WAIT);

                showDialog(DIALOG_ERROR);
            } else if (msg.what == UpgradController.MSG_FORCE_DOWNLOAD_COMPLETE) {

                removeDialog(DIALOG_WAIT);

                // Install is started before the tracked activities and FileMonitorService are shut
                // down and this screen finishes.
                ServiceContainer
                        .getInstance()
                        .getUpgradeController(StartInstallActivity.this)
                        .install();

                ((SurdocApplication) StartInstallActivity.this.getApplication())
                        .removeAllActivity();
                ((SurdocApplication) StartInstallActivity.this.getApplication())
                        .removeAllLocalActivity();
                Intent service_intent = new Intent(StartInstallActivity.this,
                        FileMonitorService.class);
                StartInstallActivity.this.stopService(service_intent);
                finish();
            }
        }
    };
}
