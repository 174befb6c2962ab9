/*
 * Runs a login screen with email and password, Facebook and Google sign-in, sign-up, password
 * reset and fingerprint unlock. Each sign-in path, on success, hands a username, a secret and an
 * auth type to a LoginRequest task calling RequestProcessor; the reply is routed by status and
 * code to another screen, a dialog or an alert. signinType, set when a sign-in starts, decides how
 * activity results, server errors and onDestroy are handled. On resume, stored credentials open
 * the home screen after three seconds; otherwise a fingerprint dialog may appear. Logging in as a
 * user other than the stored one asks before deleting downloaded movie data.
 */
package net.lanlalin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.inject.Inject;

import net.lanlalin.db.DBStore;
import net.lanlalin.fingerprint.FingerprintLoginAuthDialogFragment;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.ForgetPasswordResponse;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.NumberVerifyListener;
import net.lanlalin.utils.SignUpPopUpUtil;
import net.lanlalin.utils.Utility;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the login layout and the forgot-password dialog, and
 * its own GoogleApiClient callback. It also listens to the common util dialogs, which report back
 * through onPositiveClick and onNegativeClick with the dialog id. It is the NumberVerifyListener
 * handed to the sign-up popup for reply code 457.
 */
public class VLoginActivity extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CustomUtilDialogListener, NumberVerifyListener {


    /**
     * One progress dialog at a time is tracked here. dismissProgress dismisses it and sets it to
     * null, so calling dismissProgress again, as many error paths do, has no effect.
     */
    private ProgressDialog progressDialog;

    /**
     * Created anew on every Facebook button press. onActivityResult forwards results to it only
     * while signinType is FACEBOOK_SIGN_IN, so a result arriving after another sign-in type was
     * chosen never reaches the Facebook SDK.
     */
    private CallbackManager callbackManager;
    private AlertDialog signUpDialog;
    /**
     * Starts as NATIVE_SIGN_IN and changes only when a sign-in starts: the sign-in button sets
     * NATIVE_SIGN_IN, the Facebook button FACEBOOK_SIGN_IN and the Google button GOOGLE_SIGN_IN.
     * verify maps it to the auth type string, LoginRequest uses it for codes 483 and 484, onResume
     * offers the fingerprint dialog only for NATIVE_SIGN_IN, and onDestroy calls callGoogleLogout
     * for GOOGLE_SIGN_IN.
     */
    private int signinType = NATIVE_SIGN_IN;
    private static final int FACEBOOK_SIGN_IN = 301;
    private static final int GOOGLE_SIGN_IN = 302;
    private static final int NATIVE_SIGN_IN = 303;
    /**
     * Request code shared by the Google sign-in intent and by connection-failure resolution;
     * onActivityResult acts on it only while signinType is GOOGLE_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 10002;
    private static final int REQUEST_AUTHORIZATION = 10003;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 10008;
    /**
     * Passed to SignUpPopUpUtil. When a permission result with this code arrives,
     * onRequestPermissionsResult calls util.permissionGranted() without looking at grantResults,
     * and only if a sign-up popup has been created.
     */
    private static final int REQUEST_CODE_SMS_PERMISSION = 10009;
    /**
     * A permission result with this code is consumed in onRequestPermissionsResult with no action.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 92;


    /**
     * Recreated on each forgot-password click. onResume checks whether it is showing so that a
     * fingerprint dialog does not open over it.
     */
    private Dialog forgetPassDialog;
    private EditText forgotEmailId;
    private RelativeLayout splashLayout;
    /**
     * Profile built from a Google or Facebook account before the server login. Both social flows
     * set it to null before starting, and a 483 or 484 reply for a social sign-in opens sign-up
     * only when it is non-null.
     */
    private LoginDetail signUpDetail;
    /**
     * Helper of the most recent sign-up popup. The popup's back-key handler and the SMS permission
     * result call into it, and both check it for null first.
     */
    private SignUpPopUpUtil util;
    private EditText userName;
    private EditText password;
    private ImageButton hidePassIcon;
    /**
     * Username read from shared preferences once, in onCreate. It prefills the username box and is
     * the keystore alias for createKey and initDCipher. It decides in moveToNextScreen whether the
     * logged-in user is the same one, and it is written back to preferences when a different-user
     * login is abandoned.
     */
    private String prevUserName;
    /**
     * Splash countdown started by onResume. onPause and onDestroy cancel it, so the home screen is
     * not opened while the activity is in the background.
     */
    private CountDownTimer timerTask;

    //google login
    private GoogleApiClient mGoogleApiClient;
    /**
     * onConnectionFailed starts a resolution only when mShouldResolve is true and mIsResolving is
     * false, and sets mIsResolving once one starts; onConnected clears mShouldResolve.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * True while the password text is masked; onCreate and the toggle in onClick keep it in step
     * with the icon and the input type.
     */
    private boolean hidePass=true;

    @Inject
    KeyguardManager mKeyguardManager;
    @Inject
    FingerprintManager mFingerprintManager;
    @Inject
    FingerprintLoginAuthDialogFragment mFragment;
    @Inject
    KeyStore mKeyStore;
    @Inject
    KeyGenerator mKeyGenerator;
    /**
     * Put into decryption mode by initDCipher and handed to the fingerprint dialog inside a
     * FingerprintManager.CryptoObject.
     */
    @Inject
    Cipher mDCipher;

    /**
     * Count of Google token retries, reset to 0 only by the Google button. GetGoogleAuthToken
     * retries while the count is below 3, so one sign-in makes at most four token requests: the
     * first, plus retries at counts 0, 1 and 2.
     */
    int requestCount = 0;
    /**
     * True while the different-user dialog, id 9030, is waiting for an answer. onPause, while it
     * is set, and onNegativeClick for id 9030 write prevUserName back as the stored username and
     * clear the stored password. onResume, LoginRequest.onPreExecute and both buttons of that
     * dialog set it to false.
     */
    private boolean showWarning = false;


    /**
     * Only builds the layout and reads prevUserName. Reading the stored credentials and choosing
     * between the splash and the fingerprint dialog happens in onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.updateDeviceBrightness(this);
        ((TEApplication) getApplication()).inject(this);
        // The injection call above must come before any use of the injected fields; onResume,
        // which follows onCreate, calls isKeyguardSecure on mKeyguardManager.
        setContentView(R.layout.login);
        // robotoLight is loaded from Roboto-Regular and robotoVeryLight from Roboto-Light. The
        // text links use the latter; the input fields, the button and the other labels use the
        // former.
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoVeryLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        TextView signUp = (TextView) findViewById(R.id.LS_sign_up_text);
        signUp.setTypeface(robotoVeryLight);
        signUp.setOnClickListener(this);
        TextView forgetPassword = (TextView) findViewById(R.id.LS_forgot_password);
        forgetPassword.setTypeface(robotoVeryLight);
        forgetPassword.setOnClickListener(this);
        TextView orLabel = (TextView) findViewById(R.id.LS_or_label);
        orLabel.setTypeface(robotoLight);

        TextView termsOfUse = (TextView) findViewById(R.id.terms_label);
        termsOfUse.setTypeface(robotoVeryLight);
        TextView termLink = (TextView) findViewById(R.id.terms_link);
        termLink.setTypeface(robotoVeryLight);
        termLink.setOnClickListener(this);


        splashLayout = (RelativeLayout) findViewById(R.id.LS_splash_layout);
        // Hidden until onResume finds stored credentials. The click listener makes the layout
        // consume taps, and onClick has no case for its id, so a tap does nothing more.
        splashLayout.setVisibility(View.GONE);
        splashLayout.setOnClickListener(this);

        TextView versionName = (TextView) findViewById(R.id.LS_version_name);
        versionName.setTypeface(robotoLight);
        // Shows the version label followed by a space and the package versionName; if the package
        // cannot be found, only the label is shown.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionName.setText(getResources().getString(R.string.version_label) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            versionName.setText(getResources().getString(R.string.version_label));
        }

        userName = (EditText) findViewById(R.id.LS_user_name);
        userName.setTypeface(robotoLight);
        password = (EditText) findViewById(R.id.LS_user_password);
        password.setTypeface(robotoLight);
        hidePassIcon = (ImageButton)findViewById(R.id.LS_password_hide);
        hidePassIcon.setOnClickListener(this);
        // Starts masked, matching hidePass; a press on this icon is handled by the
        // LS_password_hide case in onClick.
        hidePassIcon.setImageResource(R.drawable.ic_password_hide);
        hidePass=true;
        Button signIn = (Button) findViewById(R.id.LS_sign_in_btn);
        signIn.setTypeface(robotoLight);
        signIn.setOnClickListener(this);


        RelativeLayout facebookBtn = (RelativeLayout) findViewById(R.id.LS_facebook_login_btn);
        facebookBtn.setOnClickListener(this);

        TextView fbConnectBtnText = (TextView) findViewById(R.id.fb_btn_text);
        fbConnectBtnText.setTypeface(robotoLight);

        TextView gPConnectBtnText = (TextView) findViewById(R.id.gp_btn_text);
        gPConnectBtnText.setText(getResources().getString(R.string.google_connect_btn_text) + "  ");
        gPConnectBtnText.setTypeface(robotoLight);

        RelativeLayout googleBtn = (RelativeLayout) findViewById(R.id.LS_google_login_btn);
        googleBtn.setOnClickListener(this);

        // Read only here. onResume prefills the username box from this field rather than from
        // preferences, so the box shows the username stored when the activity was created.
        prevUserName=Utility.getStringValueFromSharedPrefernce(VLoginActivity.this,"lanlaLin:username_key");

    }


    /**
     * Builds a fresh untitled dialog on each call. Its OK and Cancel buttons are handled by
     * onClick under CD_btn_ok and CD_btn_cancel. The email box is kept in forgotEmailId so onClick
     * can validate it and RequestForgetPassword can read it. The soft keyboard is requested
     * visible when the dialog opens.
     */
    private void openForgetPassDialog() {

     forgetPassDialog = new Dialog(this);
     forgetPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     forgetPassDialog.setContentView(R.layout.custom_dialog);
     Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView topHeading = (TextView) forgetPassDialog.findViewById(R.id.CD_forgot_password);
        topHeading.setTypeface(robotoLight);
        TextView topText = (TextView) forgetPassDialog.findViewById(R.id.CD_enter_emailID_text);
        topText.setTypeface(robotoLight);
        forgotEmailId = (EditText) forgetPassDialog.findViewById(R.id.CD_enter_emailID);
        forgotEmailId.setTypeface(robotoLight);
        Button okBtn = (Button) forgetPassDialog.findViewById(R.id.CD_btn_ok);
        okBtn.setTypeface(robotoLight);
        okBtn.setOnClickListener(this);
        Button cancelBtn = (Button) forgetPassDialog.findViewById(R.id.CD_btn_cancel);
        cancelBtn.setTypeface(robotoLight);
        cancelBtn.setOnClickListener(this);
        forgetPassDialog.setTitle(null);
        forgetPassDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        forgetPassDialog.show();
    }


    /**
     * Reconnects right away with the same client; the cause code is not examined.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }


    /**
     * Builds the Google profile from the connected GoogleApiClient. The account email and the
     * person id must both be non-empty, otherwise a connection-failure alert is shown. The person
     * id becomes user_pass in signUpDetail, which is used only if the server later asks for
     * sign-up. The login itself goes through GetGoogleAuthToken, which sends a token for the email
     * instead.
     */
    private void googleLoginAfterPermision() {
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        if (email != null && email.length() > 0 && person != null && person.getId() != null && person.getId().length() > 0) {
            Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:p_ig_pi",person.getImage().getUrl());
            signUpDetail = new LoginDetail();
            signUpDetail.setUsername(email);
            signUpDetail.setEmail(email);
            signUpDetail.setUser_pass(person.getId());
            signUpDetail.setAuth_type("google");
            if (person.getName() != null) {
                if (person.getName().getGivenName() != null)
                    signUpDetail.setFirst_name(person.getName().getGivenName());
                if (person.getName().getFamilyName() != null)
                    signUpDetail.setLast_name(person.getName().getFamilyName());
            }
            signUpDetail.setDevice_id(Utility.getDeviceID(VLoginActivity.this));
            // Any stored locale other than exactly es, including none, gives eng; for example es
            // gives spa and es-MX gives eng.
            String selectded = Utility.getStringValueFromSharedPrefernce(VLoginActivity.this,"@lanlalin:current_locale_selected");
            if("es".equals(selectded))
                signUpDetail.setPreferred_language("spa");
            else signUpDetail.setPreferred_language("eng");
            new GetGoogleAuthToken().execute(email);
        } else {
            Utility.alertDialog(getString(R.string.google_connection_fail_heading), getString(R.string.google_connection_fail_message), VLoginActivity.this, VLoginActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {


            case REQUEST_CODE_ASK_PERMISSIONS:
                // Continuation of onConnected for the GET_ACCOUNTS request; login proceeds only if
                // the first result is granted. A denial or an empty result array, as from an
                // interrupted request, ends the Google flow with no message.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        googleLoginAfterPermision();
                    }
                }
                break;

            case REQUEST_CODE_SMS_PERMISSION:

                if (util != null) {
                    util.permissionGranted();
                }
                break;
            case REQUEST_CODE_LOCATION_PERMISSION:
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Dismisses the progress dialog first, whatever follows. With no current person nothing more
     * happens. On API 23 and up without GET_ACCOUNTS, the permission is requested and the flow
     * resumes in onRequestPermissionsResult. In every other case googleLoginAfterPermision runs at
     * once.
     */
    @Override
    public void onConnected(Bundle bundle) {
        dismissProgress();
        mShouldResolve = false;
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                googleLoginAfterPermision();
            }
        }
    }


    /**
     * Callback of NumberVerifyListener; showSignUp passes this activity as that listener only for
     * reply code 457. It applies the sign-in button's checks in the same order: valid email,
     * non-empty password, then network. Neither value is trimmed, and phoneNumber is not used.
     * signinType is kept as it is and turned into the auth type, so after a Google sign-in the
     * retry is sent as google.
     */
    @Override
    public void verify(String emailId, String password, String phoneNumber) {
        if (Utility.checkStringNotNull(emailId) && Utility.isValidEmail(emailId)) {
            if (!Utility.checkStringNotNull(password)) {
                Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_password_message), this, this);
            } else if (!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
                Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), this, this);
            } else {
                String authType="";
                switch (signinType) {
                    case FACEBOOK_SIGN_IN:
                        authType="facebook";
                        break;
                    case GOOGLE_SIGN_IN:
                        authType="google";
                        break;
                    case NATIVE_SIGN_IN:
                        authType="native";
                        break;
                    default:
                        break;
                }
                new LoginRequest().execute(emailId, password,authType);
            }
        } else
            Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_username_message), this, this);
    }

    /**
     * Tries a resolution only when one is wanted and none is running. startResolutionForResult
     * returns through onActivityResult under RC_SIGN_IN, and if its intent cannot be sent the
     * client simply reconnects. A failure without a resolution shows an alert; when no resolution
     * is wanted the progress dialog is just dismissed.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                Utility.alertDialog(getResources().getString(R.string.google_conection_fail_heading), getResources().getString(R.string.google_conection_fail_message), VLoginActivity.this, VLoginActivity.this);
            }
        } else {
            dismissProgress();
        }
    }

    /**
     * Calls super first, then routes by the sign-in type chosen last: Google results are read only
     * for RC_SIGN_IN, while for Facebook every request code is passed to callbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (signinType == GOOGLE_SIGN_IN) {
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(result);
            }
        } else if (signinType == FACEBOOK_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult(ApiException.class) throws ApiException when sign-in did not succeed, which ends
     * in a generic alert; a null account ends silently. The Google account id becomes user_pass in
     * signUpDetail, and the photo URL is saved only when present. The actual login continues in
     * GetGoogleAuthToken with the email.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        dismissProgress();
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                return;
            }
            String email = account.getEmail();
            if (email != null && email.length() > 0 && account.getId() != null && account.getId().length() > 0) {

                if(account.getPhotoUrl()!=null)Utility.saveStringValueInSharedPrefrence(VLoginActivity.this, "@lanlalin:p_ig_pi",account.getPhotoUrl().toString());
                signUpDetail = new LoginDetail();
                signUpDetail.setUsername(email);
                signUpDetail.setEmail(email);
                signUpDetail.setUser_pass(account.getId());
                signUpDetail.setAuth_type("google");

                if (account.getGivenName() != null)
                    signUpDetail.setFirst_name(account.getGivenName());
                if (account.getFamilyName() != null)
                    signUpDetail.setLast_name(account.getFamilyName());

                signUpDetail.setDevice_id(Utility.getDeviceID(VLoginActivity.this));
                String selectded = Utility.getStringValueFromSharedPrefernce(VLoginActivity.this,"@lanlalin:current_locale_selected");
                if("es".equals(selectded))
                    signUpDetail.setPreferred_language("spa");
                else signUpDetail.setPreferred_language("eng");
                new GetGoogleAuthToken().execute(email);

            } else {
                Utility.alertDialog(getString(R.string.google_connection_fail_heading), getString(R.string.google_connection_fail_message), VLoginActivity.this, VLoginActivity.this);
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("VLOGIN", "signInResult:failed code=" + e.getStatusCode());
            Utility.alertDialog("Try again", "Something went wrong. Try again.", VLoginActivity.this, VLoginActivity.this);
        }
    }

    /**
     * Resets the Facebook state, registers the result callback, then starts login with email and
     * public_profile read permissions. The callback must be registered first, because the login
     * result reaches it through onActivityResult and callbackManager. On success a Graph me
     * request fetches id, name, email and a large picture. The access token is then sent to
     * LoginRequest as the secret with auth type facebook.
     */
    private void onFacebookClickLogin() {
        signinType = FACEBOOK_SIGN_IN;
        signUpDetail = null;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult != null && loginResult.getAccessToken() != null) {
                            final String token = loginResult.getAccessToken().getToken();
                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // A Graph error only dismisses the progress dialog; no alert
                                    // is shown.
                                    if (response.getError() != null) {
                                        dismissProgress();
                                    } else {
                                        // optString returns an empty string for a missing key, so
                                        // a response without email fails the length check below
                                        // and shows the sign-in-failed alert.
                                        String userEmail = object.optString("email");
                                        String facebookId = object.optString("id");

                                        try {
                                            // The picture URL sits at picture.data.url. A missing
                                            // data object or url throws, which is only logged and
                                            // does not stop the login.
                                            if(object.has("picture")){
                                                JSONObject profile_pic_data = object.getJSONObject("picture");
                                                JSONObject profile_pic_url = profile_pic_data.getJSONObject("data");
                                                String facebookProfileUrl=profile_pic_url.getString("url");
                                                Utility.saveStringValueInSharedPrefrence(VLoginActivity.this, "@lanlalin:p_ig_pi",facebookProfileUrl);

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Profile profile = Profile.getCurrentProfile();
                                        if (facebookId != null && facebookId.length() > 0 && userEmail != null && userEmail.length() > 0) {
                                            signUpDetail = new LoginDetail();
                                            signUpDetail.setUsername(userEmail);
                                            signUpDetail.setEmail(userEmail);
                                            signUpDetail.setUser_pass(token);
                                            signUpDetail.setAuth_type("facebook");
                                            // Profile.getCurrentProfile() can be null here; the
                                            // names are then sent as empty strings rather than
                                            // left unset.
                                            if (profile != null) {
                                                signUpDetail.setFirst_name(profile.getFirstName());
                                                signUpDetail.setLast_name(profile.getLastName());
                                            } else {
                                                signUpDetail.setFirst_name("");
                                                signUpDetail.setLast_name("");
                                            }
                                            signUpDetail.setDevice_id(Utility.getDeviceID(VLoginActivity.this));
                                            String selectded = Utility.getStringValueFromSharedPrefernce(VLoginActivity.this,"@lanlalin:current_locale_selected");
                                            if("es".equals(selectded))
                                                signUpDetail.setPreferred_language("spa");
                                            else signUpDetail.setPreferred_language("eng");
                                            // The progress dialog is dismissed before
                                            // LoginRequest, whose onPreExecute opens its own.
                                            dismissProgress();
                                            new LoginRequest().execute(userEmail, token, "facebook");
                                        } else {
                                            dismissProgress();
                                            Utility.alertDialog(getString(R.string.facebook_sign_in_fail_heading), getString(R.string.facebook_sign_in_fail_message), VLoginActivity.this, VLoginActivity.this);
                                        }
                                    }
                                }
                            });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email,picture.type(large)");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            dismissProgress();
                            String title = getResources().getString(R.string.facebook_conection_fail_heading);
                            String message = getResources().getString(R.string.facebook_conection_fail_message);
                            Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissProgress();
                        String title = getResources().getString(R.string.facebook_conection_fail_heading);
                        String message = getResources().getString(R.string.facebook_conection_fail_message);
                        Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        dismissProgress();
                        String title = getResources().getString(R.string.facebook_conection_fail_heading);
                        String message = getResources().getString(R.string.facebook_conection_fail_message);
                        Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }




    /**
     * Creates a new non-cancelable progress dialog and stores it in progressDialog. Any exception
     * while creating or showing it is swallowed, so callers carry on without a visible dialog.
     */
    private void intializeAndShowProgress(String message) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The id 9051 routes the positive button, in onPositiveClick, to RequestResetPassword, which
     * resets the password for the email in the username box; the negative button only dismisses
     * the dialog.
     */
    private void showMaxAttemptDialog() {
        CommonUtilDialogParams params = new CommonUtilDialogParams();
        params.setContext(this);
        params.setTitle(getString(R.string.login_error_heading));
        params.setMessage(getString(R.string.max_limit_reach_message));
        params.setListener(this);
        params.setPositiveBtnText(getString(R.string.reset_password_button_text));
        params.setNegativeBtnText(getResources().getString(R.string.cancel));
        params.setId(9051);
        Utility.openCommonUtilDialog(params);
    }

    /**
     * Cancels the splash timer and closes the progress and sign-up dialogs. Only a Google sign-in
     * leads to callGoogleLogout; the other cases do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != timerTask) timerTask.cancel();
        dismissProgress();
        try {
            if (signUpDialog != null && signUpDialog.isShowing()) signUpDialog.dismiss();
        } catch (Exception e) {

        }
        switch (signinType) {
            case FACEBOOK_SIGN_IN:
                break;
            case GOOGLE_SIGN_IN:
                callGoogleLogout();
                break;
            case NATIVE_SIGN_IN:
                break;
            default:
                break;
        }

    }

    /**
     * Cancelling the timer here means the splash redirect only happens while the activity stays in
     * front; onResume may start a new one. If the different-user dialog is pending, leaving the
     * screen counts as declining it: the stored username is restored, the stored password cleared
     * and the dialog closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != timerTask) timerTask.cancel();
        if (mFragment != null && mFragment.getDialog() != null && mFragment.getDialog().isShowing()) {
            mFragment.dismiss();
        }
        if(showWarning){
            Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"lanlaLin:username_key",prevUserName);
            Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"lanlaLin:password_key",null);
            Utility.dismissCommonUtilDialog(this);
        }
    }

    /**
     * Acts only when the Plus client exists and is connected: it clears the default account and
     * disconnects.
     */
    private void callGoogleLogout() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending different-user dialog was already resolved by onPause, so the flag is cleared.
        // On each resume the username box is refilled from prevUserName or emptied, and the
        // password box is emptied.
        showWarning=false;
        if(userName!=null){
            if(!TextUtils.isEmpty(prevUserName))
                userName.setText(prevUserName);
            else userName.setText("");
         }
        if(password!=null){
            password.setText("");
        }

        // Both stored values must pass Utility.checkStringNotNull for the auto-login splash;
        // otherwise the fingerprint branch below is tried.
        String sampleEmailId = Utility.getStringValueFromSharedPrefernce(this, "lanlaLin:username_key");
        String samplePassword = Utility.getStringValueFromSharedPrefernce(this, "lanlaLin:password_key");

        if (Utility.checkStringNotNull(sampleEmailId) && Utility.checkStringNotNull(samplePassword)) {
            splashLayout.setVisibility(View.VISIBLE);

            // Counts down 3000 ms. onTick does nothing, so the 1 ms interval only sets how often
            // it is called. onFinish opens NewHomeScreen with is_from_download_complete false,
            // then finishes this activity and those below it with the same affinity, so back does
            // not return to login.
            timerTask = new CountDownTimer(3000, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    boolean is_from_download = false;
                    Intent nextActivity = new Intent(VLoginActivity.this, NewHomeScreen.class);
                    nextActivity.putExtra("is_from_download_complete", is_from_download);
                    startActivity(nextActivity);
                    VLoginActivity.this.finish();
                    VLoginActivity.this.finishAffinity();
                }
            }.start();
        } else {
            // The fingerprint dialog needs API 23 or later and the USE_FINGERPRINT permission, and
            // is not shown over an open forgot-password or sign-up dialog; each of these cases
            // returns early.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if(forgetPassDialog!=null && forgetPassDialog.isShowing()) {
                    return;
                }
                if(signUpDialog!=null && signUpDialog.isShowing()){
                    return;
                }
            } else {
                return;
            }
            try {
                // Offered only when the device lock is secure, a fingerprint is enrolled,
                // signinType is still NATIVE_SIGN_IN and a non-empty byte array is stored under
                // lanlalin:finger_print_pass_taf. createKey runs before initDCipher. If
                // initDCipher reports a permanently invalidated key, the dialog opens in the
                // NEW_FINGERPRINT_ENROLLED stage instead of FINGERPRINT. Any exception, including
                // the RuntimeException those two methods throw, is swallowed and no dialog
                // appears.
                if (mKeyguardManager.isKeyguardSecure() && mFingerprintManager.hasEnrolledFingerprints()) {
                    // Security is enabled and fingerprints has been enrolled.
                    if (signinType == NATIVE_SIGN_IN) {
                        byte[] dectypted_pass = Utility.getByteArrayFromSharedPrefernce(VLoginActivity.this, "lanlalin:finger_print_pass_taf");
                        if (dectypted_pass != null && dectypted_pass.length > 0) {
                            createKey();
                            if (initDCipher()) {
                                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mDCipher));
                                mFragment.setStage(FingerprintLoginAuthDialogFragment.Stage.FINGERPRINT);
                                mFragment.setCancelable(false);
                                mFragment.show(getFragmentManager(), "fragment");
                            } else {
                                // The key was permanently invalidated, e.g. after a new fingerprint
                                // got enrolled or the lock screen was disabled.
                                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mDCipher));
                                mFragment.setStage(FingerprintLoginAuthDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
                                mFragment.setCancelable(false);
                                mFragment.show(getFragmentManager(), "fragment");

                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Public entry that signs in again as prevUserName. The username box is set first and then
     * read back, so the request email is prevUserName trimmed, or empty when it is null. The
     * secret comes from lanlalin:finger_print_user_pass_taf and the auth type from
     * lanlaLin:sign_in_type_key. If any of the three fails checkStringNotNull, doInBackground
     * returns null and the server-error alert shows.
     */
    public void onPurchased() {
        LoginRequest login = new LoginRequest();
        userName.setText(prevUserName);
        password.setText("");
        String authType= Utility.getStringValueFromSharedPrefernce(VLoginActivity.this,"lanlaLin:sign_in_type_key");
        login.execute(userName.getText().toString().trim(), Utility.getStringValueFromSharedPrefernce(VLoginActivity.this, "lanlalin:finger_print_user_pass_taf"),authType);
    }

    /**
     * Loads the injected KeyStore and takes the secret key stored under the alias prevUserName. It
     * then initialises mDCipher for decryption with the IV bytes saved under
     * lanlalin:cipher_four_key_tag. Returns false only for KeyPermanentlyInvalidatedException; the
     * other checked failures listed are rethrown as RuntimeException, which onResume catches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initDCipher() {
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(prevUserName, null);
            byte[] initialIvSpec = Utility.getByteArrayFromSharedPrefernce(this, "lanlalin:cipher_four_key_tag");
            mDCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initialIvSpec));
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException |
                InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * Generates a secret key under the alias prevUserName for encryption and decryption, with CBC
     * blocks and PKCS7 padding. The listed checked failures are rethrown as RuntimeException,
     * which onResume catches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey() {
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(prevUserName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Uses the focused view's window token to hide the soft keyboard; any error is swallowed.
     */
    private void hideKeyboard() {
        try {
            if (VLoginActivity.this.getCurrentFocus() != null) {    // Only when a view has focus
                View view = VLoginActivity.this.getCurrentFocus();
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LS_sign_in_btn:
                // Checks run in order: the trimmed username must be a non-empty valid email, the
                // trimmed password must be non-empty, then mobile or Wi-Fi must be connected. The
                // first failed check shows its alert and stops. A valid native sign-in clears the
                // stored profile photo URL and sends both trimmed values with auth type native.
                if (Utility.checkStringNotNull(userName.getText().toString().trim()) && Utility.isValidEmail(userName.getText().toString().trim())) {
                    if (!Utility.checkStringNotNull(password.getText().toString().trim())) {
                        Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_password_message), this, this);
                    } else if (!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
                        Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), this, this);
                    } else {
                        signinType = NATIVE_SIGN_IN;
                        Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:p_ig_pi",null);
                        new LoginRequest().execute(userName.getText().toString().trim(), password.getText().toString().trim(),"native");
                    }
                } else
                    Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_username_message), this, this);
                break;
            case R.id.LS_sign_up_text:
                showSignUp(false, null, null, null, null);
                break;
            case R.id.LS_facebook_login_btn:

                if (!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
                    Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), VLoginActivity.this, VLoginActivity.this);
                } else {
                    // The progress dialog opened here is dismissed by each Facebook callback path.
                    intializeAndShowProgress(getResources().getString(R.string.connecting_facebook_message));
                    onFacebookClickLogin();
                }
                break;
            case R.id.LS_google_login_btn:

                if (!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
                    Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), VLoginActivity.this, VLoginActivity.this);
                } else {
                    // Resets the Google state before the sign-in intent, so a stale profile cannot
                    // reach a sign-up dialog and the token retry count starts over. The result
                    // comes back through onActivityResult and handleSignInResult.
                    signinType = GOOGLE_SIGN_IN;
                    signUpDetail = null;
                    requestCount = 0;
                    intializeAndShowProgress(getResources().getString(R.string.connecting_google_message));
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    mGoogleSignInClient = GoogleSignIn.getClient(VLoginActivity.this, gso);
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
            case R.id.LS_forgot_password:
                openForgetPassDialog();
                break;
            case R.id.CD_btn_ok:
                hideKeyboard();
                // Checks the network first, then a non-empty email, then its format; each failure
                // leaves the dialog open with an alert. The dialog is closed before
                // RequestForgetPassword runs, and its onPreExecute still reads forgotEmailId,
                // which keeps referring to the dismissed dialog's box.
                if (!Utility.isWifiConnected(this) && !Utility.isMobileConnected(this)) {
                    Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), this, this);
                } else {
                    if (forgotEmailId != null && Utility.checkStringNotNull(forgotEmailId.getText().toString().trim())) {
                        if (Utility.isValidEmail(forgotEmailId.getText().toString().trim())) {
                            if (forgetPassDialog != null && forgetPassDialog.isShowing()) forgetPassDialog.dismiss();
                            new RequestForgetPassword().execute();
                        } else
                            Utility.alertDialog(getString(R.string.invalid_email_heading), getString(R.string.invalid_email_message), this, this);
                    } else
                        Utility.alertDialog(getString(R.string.empty_email_heading), getString(R.string.empty_email_message), this, this);
                }
                break;
            case R.id.CD_btn_cancel:
                hideKeyboard();
                // Dismisses and drops the dialog; the next forgot-password click builds a new one.
                if (forgetPassDialog != null) {
                    forgetPassDialog.dismiss();
                    forgetPassDialog = null;
                }
                break;
            case R.id.terms_link:
                if (!Utility.isWifiConnected(this) && !Utility.isMobileConnected(this)) {
                    Utility.alertDialog(getResources().getString(R.string.connection_not_found_heading), getResources().getString(R.string.connection_not_found_message), this, this);
                } else {
                    Intent termIntent = new Intent(this, TermActivity.class);
                    termIntent.putExtra("@lanlalin:is_login_request",true);
                    startActivity(termIntent);
                }
                break;
            case R.id.LS_password_hide:

                // Toggles between a visible-password input type and masked text, swapping the icon
                // to match, then puts the cursor at the end of the text after the input type
                // change.
                if(hidePass) {
                    hidePass=false;
                    hidePassIcon.setImageResource(R.drawable.ic_password_show);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    hidePass=true;
                    hidePassIcon.setImageResource(R.drawable.ic_password_hide);
                    password.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                password.setSelection(password.length());
                break;
        }
    }

    /**
     * Opens the sign-up popup in three ways. The sign-up link opens a fresh sign-up (false and all
     * nulls). Reply codes 483 or 484 open a prefilled social sign-up (true with signUpDetail).
     * Reply code 457 opens it with true, this activity as listener, and the email and secret of
     * that request. The dialog cannot be cancelled. On release, a back key that is not cancelled
     * goes to util.backClicked() and is consumed. SignUpPopUpUtil is created after show(), with
     * the dialog and its view.
     */
    private void showSignUp(boolean isFromUnConfirmAccount, NumberVerifyListener listener, String emailId, String password, LoginDetail signUpDetail) {
        Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:p_ig_pi",null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        int layoutId = R.layout.signup_popup_layout;
        View view = inflater.inflate(layoutId, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    if (util != null) util.backClicked();
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        signUpDialog = builder.create();
        signUpDialog.getWindow().setSoftInputMode(16);
        signUpDialog.show();
        util = new SignUpPopUpUtil(this, view, signUpDialog, isFromUnConfirmAccount, listener, REQUEST_CODE_SMS_PERMISSION, emailId, password, signUpDetail);

    }

    /**
     * Dispatches by the id the dialog was opened with. 9030 is the different-user dialog from
     * moveToNextScreen; confirming it deletes downloaded movie data through RequestDeleteMovies.
     * 9051 is the max-attempt dialog; confirming it starts RequestResetPassword, which dismisses
     * the dialog itself when it finishes. 9000 and 9057 only dismiss, and any other id does
     * nothing.
     */
    @Override
    public void onPositiveClick(int id, String phoneNumber) {
        switch (id) {
            case 9000:
                Utility.dismissCommonUtilDialog(this);
                break;
            case 9030:
                showWarning=false;
                Utility.dismissCommonUtilDialog(this);
                new RequestDeleteMovies().execute();
                break;
            case 9051:
                new RequestResetPassword().execute();
                break;
            case 9057:
                Utility.dismissCommonUtilDialog(this);
                break;


        }
    }

    /**
     * The negative button always dismisses. For the different-user dialog it also abandons that
     * login, as onPause does: the stored username is restored to prevUserName and the stored
     * password cleared.
     */
    @Override
    public void onNegativeClick(int id) {
        if(id==9030){
            showWarning=false;
            Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"lanlaLin:username_key",prevUserName);
            Utility.saveStringValueInSharedPrefrence(VLoginActivity.this,"lanlaLin:password_key",null);
        }
        Utility.dismissCommonUtilDialog(this);
    }


    /**
     * Same server call as RequestForgetPassword, but the email is read from the username box on
     * the UI thread in onPreExecute. The common util dialog, here the max-attempt one, is
     * dismissed when the reply arrives.
     */
    private class RequestResetPassword extends AsyncTask<Void, Void, ForgetPasswordResponse> {

        String emailId;

        @Override
        protected void onPreExecute() {
            emailId = userName.getText().toString().trim();
            intializeAndShowProgress(getString(R.string.please_wait_message));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ForgetPasswordResponse response) {
            dismissProgress();
            Utility.dismissCommonUtilDialog(VLoginActivity.this);
            // Status ok shows the server's message. Status error shows the ErrorHandler text for
            // the reply code under the same heading, for 491, 492 or any other code alike. Any
            // other status gives the unknown-error alert.
            if ("ok".equalsIgnoreCase(response.getStatus())) {
                String title = getString(R.string.password_changed_success_heading);
                String message = response.getMsg();
                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
            } else if ("error".equalsIgnoreCase(response.getStatus())) {
                if (response != null && response.getCode() == 491) {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                } else if (response != null && response.getCode() == 492) {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                } else {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                }
            } else {
                String title = getString(R.string.password_changed_with_unknown_error_heading);
                String message = getString(R.string.unknown_error_message);
                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected ForgetPasswordResponse doInBackground(Void... voids) {
            // Runs off the UI thread and uses only emailId, which onPreExecute captured.
            return RequestProcessor.getInstance().sendForgetPasswordRequest(VLoginActivity.this, emailId);
        }
    }


    /**
     * Sends a password reset for the address typed in the forgot-password dialog. onPreExecute
     * captures the address, closes that dialog if it is still open and shows a progress dialog;
     * onPostExecute handles the reply exactly as RequestResetPassword does.
     */
    private class RequestForgetPassword extends AsyncTask<Void, Void, ForgetPasswordResponse> {

        String emailId;

        @Override
        protected void onPreExecute() {
            emailId = forgotEmailId.getText().toString().trim();
            hideKeyboard();
            if (forgetPassDialog != null && forgetPassDialog.isShowing()) forgetPassDialog.dismiss();
            hideKeyboard();
            intializeAndShowProgress(getString(R.string.changing_password_message));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ForgetPasswordResponse response) {
            dismissProgress();
            if ("ok".equalsIgnoreCase(response.getStatus())) {
                String title = getString(R.string.password_changed_success_heading);
                String message = response.getMsg();
                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
            } else if ("error".equalsIgnoreCase(response.getStatus())) {
                if (response != null && response.getCode() == 491) {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                } else if (response != null && response.getCode() == 492) {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                } else {
                    String title = getString(R.string.password_changed_failure_heading);
                    String message = ErrorHandler.getErrorMessage(response.getCode(), "login", VLoginActivity.this);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                }
            } else {
                String title = getString(R.string.password_changed_with_unknown_error_heading);
                String message = getString(R.string.unknown_error_message);
                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected ForgetPasswordResponse doInBackground(Void... voids) {
            return RequestProcessor.getInstance().sendForgetPasswordRequest(VLoginActivity.this, emailId);
        }
    }

    /**
     * Clears the previous user's data on the worker thread after a confirmed different-user login,
     * then moves to the next screen. onPostExecute clears the pre-booked and sync movie list
     * preferences. It opens FingerPrintActivity when the device lock is secure and a fingerprint
     * is enrolled, and NewHomeScreen otherwise or if those checks throw SecurityException. This
     * activity is not finished here.
     */
    private class RequestDeleteMovies extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress("Please wait...");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(Void v) {
            dismissProgress();
            try {
                Utility.saveStringValueInSharedPrefrence(VLoginActivity.this, "@lanlalin:prebook_movie_key_list", null);
                Utility.saveStringValueInSharedPrefrence(VLoginActivity.this, "@lanlalin:sync_movie_list_te", null);
                if (mKeyguardManager.isKeyguardSecure() && mFingerprintManager.hasEnrolledFingerprints()) {
                    // Security is enabled and fingerprints has been enrolled.
                    Intent intent2 = new Intent(VLoginActivity.this, FingerPrintActivity.class);
                    intent2.putExtra("@lanlalin:is_login_request_key", true);
                    intent2.putExtra("is_from_download_complete",false);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    super.onPostExecute(v);
                } else {
                    Intent intent2 = new Intent(VLoginActivity.this, NewHomeScreen.class);
                    intent2.putExtra("@lanlalin:is_login_request_key", true);
                    intent2.putExtra("is_from_download_complete",false);
                    startActivity(intent2);
                }
            } catch (SecurityException e) {
                Intent intent2 = new Intent(VLoginActivity.this, NewHomeScreen.class);
                intent2.putExtra("@lanlalin:is_login_request_key", true);
                intent2.putExtra("is_from_download_complete",false);
                startActivity(intent2);
            }

        }

        /**
         * Despite the variable names, each test is contains, not a prefix or suffix match. Any
         * file in the tree whose name has dec, fpi or wav anywhere is passed to
         * Utility.deleteAudioFromDevice, so both decoder.txt and a.wav.bak match. Subdirectories
         * are walked recursively, and each call catches its own exceptions, so a failure ends only
         * the walk of the directory where it occurs.
         */
        private void printFilePaths(File file) {
            String startsWith = "dec";
            String startsWith1 = "fpi";
            String endsWith = "wav";


            try {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        File list[] = file.listFiles();
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].isDirectory()) {
                                printFilePaths(list[i]);
                            } else {

                                if (list[i].getName().contains(startsWith)) {
                                    Utility.deleteAudioFromDevice(list[i]);
                                } else if (list[i].getName().contains(startsWith1)) {
                                    Utility.deleteAudioFromDevice(list[i]);
                                } else if (list[i].getName().contains(endsWith)) {
                                    Utility.deleteAudioFromDevice(list[i]);
                                }
                            }
                        }
                    } else {
                        if (file.getName().contains(startsWith)) {
                            Utility.deleteAudioFromDevice(file);
                        } else if (file.getName().contains(startsWith1)) {
                            Utility.deleteAudioFromDevice(file);
                        } else if (file.getName().contains(endsWith)) {
                            Utility.deleteAudioFromDevice(file);
                        }
                    }
                }

            } catch (Exception c) {

            }

        }

        @Override
        protected Void doInBackground(Integer... ids) {
            // Writes fixed values to seven preferences before touching files, then removes the
            // pre-booked rows and the downloaded movies.
            Utility.saveBooleanValueInSharedPrefrence(VLoginActivity.this, "@lanlalin:disable_camera_current_state", true);
            Utility.saveBooleanValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:mute_current_state", true);
            Utility.saveLongValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:currently_playing_movie",0L);
            Utility.saveIntValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:last_currently_shown_advertisment",0);
            Utility.saveBooleanValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:subtitle_switch_key",false);
            Utility.saveBooleanValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:assistive_switch_key",false);
            Utility.saveBooleanValueInSharedPrefrence(VLoginActivity.this,"@lanlalin:descriptive_switch_key",false);
            DBStore dbStore = DBStore.getInstance(VLoginActivity.this);
            dbStore.deletePreBookMovie();
            ArrayList<MoviePost> movieList = dbStore.getDownloadedMovieList();
            if (movieList != null && movieList.size() > 0) {
                for (MoviePost moviePost : movieList) {
                    File aacAudioFile = new File(moviePost.getNativePath());
                    File indexFile = new File(moviePost.getIndexPath());
                    File srtFile = new File(moviePost.getSrtFilePath());
                    // This path is built from the movie id and language rather than read from the
                    // record; for id 42 and language eng it is the files directory plus
                    // /synctrack_42_eng.mp3.
                    String location = getFilesDir().getPath() + "/synctrack_" + moviePost.getId() + "_" + moviePost.getMovieDownloadedLanguage() + ".mp3";
                    File pCMAudioFile = new File(location);
                    // File.length() is 0 for a missing file, so only files that exist and are
                    // non-empty are deleted; the database rows for the whole list are removed
                    // afterwards.
                    if (srtFile.length() > 0) Utility.deleteAudioFromDevice(srtFile);
                    if (aacAudioFile.length() > 0) Utility.deleteAudioFromDevice(aacAudioFile);
                    if (indexFile.length() > 0) Utility.deleteAudioFromDevice(indexFile);
                    if (pCMAudioFile.length() > 0) Utility.deleteAudioFromDevice(pCMAudioFile);
                }
                dbStore.deleteDownloadedMovies(movieList);
            }
            // A final sweep of the app files directory deletes any remaining file whose name
            // matches printFilePaths' patterns.
            printFilePaths(getFilesDir());
            return null;
        }

    }

    /**
     * Executed with three strings: username or email, secret, and auth type. The secret is a typed
     * password, a Facebook or Google token, or a value from verify or preferences. doInBackground
     * keeps the first two in email and pass so a 457 reply can reopen sign-up with them.
     */
    private class LoginRequest extends AsyncTask<String, Void, LoginDetail> {

        private String pass;
        private String email;

        /**
         * Picks the next screen after a successful login. With no username stored at onCreate, a
         * missing USE_FINGERPRINT permission returns with nothing shown. A secure lock with an
         * enrolled fingerprint then opens FingerPrintActivity without finishing this activity;
         * otherwise NewHomeScreen replaces it. A username equal to prevUserName ignoring case goes
         * home, so abc matches ABC. Any other username sets showWarning and opens the
         * different-user dialog, id 9030.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private void moveToNextScreen(LoginDetail loginDetail) {
            dismissProgress();


            if(prevUserName==null){
                if (ActivityCompat.checkSelfPermission(VLoginActivity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                boolean isKeyGuardSecure=false;
                boolean hasFingerPrint=false;
                try {
                    // Each manager is read only if it was injected, and any exception counts as no
                    // secure lock and no enrolled fingerprint.
                    if(mKeyguardManager!=null) isKeyGuardSecure=mKeyguardManager.isKeyguardSecure();
                    if(mFingerprintManager!=null) hasFingerPrint=mFingerprintManager.hasEnrolledFingerprints();
                }catch (Exception e){
                    isKeyGuardSecure=false;
                    hasFingerPrint=false;
                }
                if (isKeyGuardSecure && hasFingerPrint) {
                    Intent intent2 = new Intent(VLoginActivity.this, FingerPrintActivity.class);
                    intent2.putExtra("@lanlalin:is_login_request_key", true);
                    intent2.putExtra("is_from_download_complete",false);
                    startActivity(intent2);
                }
                else {
                    Intent intent2 = new Intent(VLoginActivity.this, NewHomeScreen.class);
                    intent2.putExtra("@lanlalin:is_login_request_key", true);
                    intent2.putExtra("is_from_download_complete",false);
                    startActivity(intent2);
                    VLoginActivity.this.finish();
                    VLoginActivity.this.finishAffinity();
                }
            } else if(prevUserName.equalsIgnoreCase(loginDetail.getUsername())){
                Intent intent2 = new Intent(VLoginActivity.this, NewHomeScreen.class);
                intent2.putExtra("@lanlalin:is_login_request_key", true);
                intent2.putExtra("is_from_download_complete",false);
                startActivity(intent2);
                VLoginActivity.this.finish();
                VLoginActivity.this.finishAffinity();
            } else{
                showWarning = true;
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(VLoginActivity.this);
                params.setTitle(getString(R.string.differet_user_heading));
                params.setMessage(getString(R.string.differet_user_message));
                params.setListener(VLoginActivity.this);
                params.setPositiveBtnText(getResources().getString(R.string.ok));
                params.setNegativeBtnText(getResources().getString(R.string.cancel));
                params.setId(9030);
                Utility.openCommonUtilDialog(params);
            }

        }

        @Override
        protected void onPreExecute() {
            hideKeyboard();
            showWarning = false;
            intializeAndShowProgress(getString(R.string.signing_in_text));
            super.onPreExecute();
        }

        /**
         * A null result, from blank inputs or from RequestProcessor, gives the server-connection
         * alert. Otherwise status ok goes to moveToNextScreen. Status message shows a toast with
         * the server's error text and still opens NewHomeScreen. Status error is routed by code,
         * and any other status is reported as an unknown error.
         */
        @Override
        protected void onPostExecute(LoginDetail login) {
            if (login != null) {
                if ("ok".equalsIgnoreCase(login.getStatus())) {
                    moveToNextScreen(login);
                } else if ("message".equalsIgnoreCase(login.getStatus())) {
                    dismissProgress();

                    String message = getResources().getString(R.string.data_error_message) + " " + login.getError();
                    Toast.makeText(VLoginActivity.this, message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(VLoginActivity.this, NewHomeScreen.class);
                    intent.putExtra("is_from_download_complete",false);
                    intent.putExtra("@lanlalin:is_login_request_key", true);
                    startActivity(intent);
                    VLoginActivity.this.finish();
                    VLoginActivity.this.finishAffinity();

                } else if ("error".equalsIgnoreCase(login.getStatus())) {
                    // For 483 or 484, a social sign-in opens sign-up prefilled from signUpDetail
                    // and does nothing more if that is null; a native sign-in shows the
                    // ErrorHandler text for the code.
                    if (login.getCode() == 484 || login.getCode() == 483) {
                        switch (signinType) {
                            case FACEBOOK_SIGN_IN:
                            case GOOGLE_SIGN_IN:
                                dismissProgress();
                                if (signUpDetail != null)
                                    showSignUp(true, null, null, null, signUpDetail);
                                break;
                            case NATIVE_SIGN_IN:
                                dismissProgress();
                                String title = getString(R.string.login_error_heading);
                                String message = ErrorHandler.getErrorMessage(login.getCode(), "login", VLoginActivity.this);
                                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                                break;
                            default:
                                break;
                        }
                    } else if (login.getCode() == 457) {
                        dismissProgress();
                        // 457 reopens sign-up with this activity as NumberVerifyListener and the
                        // email and secret this request used, so verify() can send them again.
                        showSignUp(true, VLoginActivity.this, email, pass, null);
                    } else if (login.getCode() == 497) {
                        dismissProgress();
                        // 497 offers a password reset through the max-attempt dialog.
                        showMaxAttemptDialog();
                    } else {
                        dismissProgress();
                        String title = getString(R.string.login_error_heading);
                        String message = ErrorHandler.getErrorMessage(login.getCode(), "login", VLoginActivity.this);
                        Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                    }
                } else {
                    dismissProgress();
                    String title = getString(R.string.login_error_heading);
                    String message = getString(R.string.unknown_error_message);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                }


            } else {
                dismissProgress();
                String title = getString(R.string.login_error_heading);
                String message = getString(R.string.server_connection_error_message);
                Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
            }
            super.onPostExecute(login);
        }

        @Override
        protected LoginDetail doInBackground(String... strings) {
            // Saved before the blank check, so onPostExecute has them even when no request was
            // made. Only the first two values are trimmed when sent.
            email = strings[0];
            pass = strings[1];
            if (Utility.checkStringNotNull(strings[0]) && Utility.checkStringNotNull(strings[1]) && Utility.checkStringNotNull(strings[2])) {
                return RequestProcessor.getInstance().validateAndUpdateData(VLoginActivity.this, strings[0].trim(), strings[1].trim(),strings[2]);
            }
            return null;
        }
    }

    /**
     * Fetches a Google OAuth token for the given account. An empty result is retried up to three
     * times before an alert is shown.
     */
    private class GetGoogleAuthToken extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground from the first argument and read in onPostExecute for the login or
         * the retry.
         */
        String email;

        /**
         * Runs off the UI thread. A UserRecoverableAuthException starts the exception's intent
         * under REQUEST_AUTHORIZATION and returns null, as do IOException and GoogleAuthException,
         * so each of these counts as a failed attempt in onPostExecute.
         */
        protected String doInBackground(String... names) {
            String scope = "oauth2:profile email";
            email = names[0];
            try {

                String accessToken = GoogleAuthUtil.getToken(VLoginActivity.this, email, scope);
                return accessToken;


            } catch (UserRecoverableAuthException e) {
                // The user has to act before a token can be issued.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String accessToken) {
            // A non-empty token is sent as the secret with auth type google. requestCount is the
            // activity's field, so the count carries across these task instances. When the retries
            // run out an alert is shown; the progress dialog was already dismissed in
            // handleSignInResult or onConnected.
            if (accessToken != null && accessToken.length() > 0) {
                new LoginRequest().execute(email, accessToken, "google");
            } else {
                if (requestCount < 3) {
                    requestCount = requestCount + 1;
                    // Runs this task once more for the same account.
                    new GetGoogleAuthToken().execute(email);
                } else {
                    String title = getResources().getString(R.string.unable_to_connect_heading);
                    String message = getResources().getString(R.string.unable_to_connect_message);
                    Utility.alertDialog(title, message, VLoginActivity.this, VLoginActivity.this);
                }
            }
            super.onPostExecute(accessToken);
        }

    }

}
