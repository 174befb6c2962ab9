package net.lanlalin.fingerprint;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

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
    private TextView mStatusText;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        mStatusText = (TextView) view.findViewById(R.id.fingerprint_status);
        mStatusText.setText(mStage == Stage.FINGERPRINT ? R.string.fingerprint_hint : R.string.new_fingerprint_enrolled_description);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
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
                    mStatusText.setText(R.string.fingerprint_not_recognized);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    mStatusText.setText(helpString);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        mStatusText.setText(errString);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            mStatusText.setText(e.getMessage());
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

    /** Called once the fingerprint has unlocked the crypto object. */
    protected void onAuthenticated() {
        ((FingerPrintActivity) getActivity()).onPurchased();
    }
}
