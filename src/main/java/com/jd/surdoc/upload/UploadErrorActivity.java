/*
 * Shows a CreateFileException passed in the launching intent as a blocking error dialog and closes
 * itself when the user presses Close or Back.
 */
package com.jd.surdoc.upload;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.sync.createfile.CreateFileException;

import org.holoeverywhere.app.AlertDialog;

public class UploadErrorActivity extends SherlockActivity {

    private final int DIALOG_ERROR = 103;

    /**
     * Read from the intent extra "error" in onCreate; onCreateDialog takes its headline and
     * message resource ids.
     */
    private CreateFileException exception;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extra must hold a CreateFileException; another Serializable type makes this cast
        // throw ClassCastException.
        exception = (CreateFileException) getIntent().getSerializableExtra(
                "error");
        showDialog(DIALOG_ERROR);
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ERROR:
            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(
                    this, R.style.ErrorDialog))
                    .setTitle(exception.getErrorName())
                    .setMessage(exception.getErrorMsgId())
                    .setPositiveButton(R.string.Close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                                    finish();
                                }
                            }).setIcon(R.drawable.ic_dialog_alert).create();
            dialog = alert;
            // Neither a touch outside nor Back dismisses the dialog, so Close, which finishes the
            // activity, is the way out of it.
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        switch (keyCode) {

            // Back finishes the activity and is then still passed to the default handling, like
            // every other key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);

    }
}
