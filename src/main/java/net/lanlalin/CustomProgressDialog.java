package net.lanlalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import net.lanlalin.utils.CancelSynctListener;

/**
 * Spinner dialog shown while a sync runs; its cancel button closes it and cancels the sync.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Activity activity, final CancelSynctListener listener) {
        super(activity);
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.cancelSync();
            }
        });
    }
}
