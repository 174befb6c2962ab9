package net.lanlalin.fingerprint;

import javax.inject.Inject;

import net.lanlalin.VLoginActivity;

/**
 * The login screen's fingerprint dialog: the same dialog, but a recognised fingerprint signs the
 * remembered user in again.
 */
public class FingerprintLoginAuthDialogFragment extends FingerprintAuthenticationDialogFragment {

    @Inject
    public FingerprintLoginAuthDialogFragment() {
    }

    @Override
    protected void onAuthenticated() {
        ((VLoginActivity) getActivity()).onPurchased();
    }
}
