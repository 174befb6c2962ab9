package net.lanlalin.fingerprint;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import javax.inject.Inject;

import net.lanlalin.FingerPrintActivity;
import net.lanlalin.R;

/**
 * Asks for a fingerprint to unlock the given crypto object and, on success, lets the activity
 * store the password with it. In the NEW_FINGERPRINT_ENROLLED stage the key is no longer usable,
 * so the dialog only says so and can be cancelled.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage { FINGERPRINT, NEW_FINGERPRINT_ENROLLED }

    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    private CancellationSignal mCancellationSignal;

    @Inject
    public FingerprintAuthenticationDialogFragment() {
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.finger_print_base_text)
                .setMessage(mStage == Stage.FINGERPRINT ? R.string.fingerprint_hint : R.string.new_fingerprint_enrolled_description)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage != Stage.FINGERPRINT) {
            return;
        }
        FingerprintManager manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        mCancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    mCancellationSignal = null;
                    dismiss();
                    onAuthenticated();
                }

                @Override
                public void onAuthenticationFailed() {
                    showStatus(getString(R.string.fingerprint_not_recognized));
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    showStatus(helpString);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        showStatus(errString);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            showStatus(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void showStatus(CharSequence status) {
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(status);
        }
    }

    /** Called once the fingerprint has unlocked the crypto object. */
    protected void onAuthenticated() {
        ((FingerPrintActivity) getActivity()).onPurchased();
    }
}
