/*
 * Runs the login screen, which offers three ways in: email and password typed by the user,
 * Facebook, and Google sign-in. Each way gathers credentials and passes them to the LoginRequest
 * background task, which calls RequestProcessor and acts on the status it returns: it may open the
 * home screen, open the sign-up popup, show an error, or offer a password reset. The field
 * signinType records which provider was started last, so that onActivityResult and LoginRequest
 * can pick the right branch. The field signUpDetail holds the social profile used to prefill
 * sign-up. A saved username and password make onResume forward to the home screen after a short
 * splash. If a different user logs in, a warning dialog appears, and accepting it wipes the local
 * downloads and settings.
 */
package net.lanlalin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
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
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.lanlalin.db.DBStore;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, CustomUtilDialogListener, NumberVerifyListener {
	
	/**
	 * Markers stored in signinType. They are only compared against one another and never sent to
	 * the server; verify maps them to the strings "facebook", "google" and "native".
	 */
	private static final int FACEBOOK_SIGN_IN = 301;
	private static final int GOOGLE_SIGN_IN = 302;
	private static final int NATIVE_SIGN_IN = 303;
	
	/**
	 * True while the password field is masked. The LS_password_hide button flips it and swaps the
	 * icon and input type to match.
	 */
	private boolean hidePass = true;
	
	private EditText userName;
	private EditText password;
	private ImageButton hidePassIcon;
	/**
	 * Rebuilt by openForgetPassDialog on each open. The cancel handler sets it to null, and
	 * RequestForgetPassword dismisses it before sending.
	 */
	private Dialog forgetPassDialog;
	private EditText forgotEmailId;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built anew on each press of the Google button with an email-requesting sign-in option.
	 * GetGoogleAuthToken reuses it to relaunch sign-in when no token comes back.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request code for the Google sign-in intent. onActivityResult passes only this code to
	 * handleSignInResult, and only while signinType is GOOGLE_SIGN_IN.
	 */
	private static final int RC_SIGN_IN = 10002;
	private static final int REQUEST_AUTHORIZATION = 10003;
	/**
	 * Holds the dialog last shown by intializeAndShowProgress. dismissProgress closes it and sets
	 * it to null, so a second dismiss call does nothing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created for each Facebook attempt and registered with LoginManager. onActivityResult
	 * forwards results to it while signinType is FACEBOOK_SIGN_IN.
	 */
	private CallbackManager callbackManager;
	/**
	 * Starts as native and is reassigned by each login button before its request. LoginRequest
	 * reads it to decide whether codes 483/484 open sign-up or show an error.
	 */
	private int signinType = NATIVE_SIGN_IN;
	/**
	 * Profile taken from Google or Facebook, used to prefill sign-up when the server answers
	 * 483/484. Each social attempt resets it to null first, so a profile left over from another
	 * provider is never offered.
	 */
	private LoginDetail signUpDetail;
	
	/**
	 * mShouldResolve allows onConnectionFailed to start a resolution, and mIsResolving stops a
	 * second one while the first is open. onConnected clears mShouldResolve.
	 */
	private boolean mIsResolving = false;
	private boolean mShouldResolve = false;
	/**
	 * Counts how many times Google sign-in has been relaunched after a missing token. The Google
	 * button resets it to 0.
	 */
	int requestCount = 0;
	/**
	 * Overlay shown in onResume when saved credentials exist, covering the form while the
	 * countdown runs.
	 */
	private RelativeLayout splashLayout;
	/**
	 * Countdown started in onResume. onPause and onDestroy cancel it so that its onFinish cannot
	 * open the home screen after the user leaves.
	 */
	private CountDownTimer timerTask;

	/**
	 * Username saved by an earlier login, read once in onCreate. It prefills the field, is
	 * compared with the user who logs in, and is written back when the different-user warning is
	 * cancelled.
	 */
	private String prevUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the views, sets their fonts and routes every tappable view to onClick. It only
		// loads the saved username; filling the fields happens in onResume.
		super.onCreate(savedInstanceState);
		Utility.updateDeviceBrightness(this);
		// Orientation is locked to portrait on every release except Android 8.0 (API 26), where
		// the request is skipped.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The Facebook SDK is initialised here, before any LoginManager or CallbackManager use in
		// onFacebookClickLogin.
		FacebookSdk.sdkInitialize(getApplicationContext());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From API 28 on, the window is allowed to extend past the screen limits.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		setContentView(R.layout.login);
		
		final Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		final Typeface lightTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
		
		TextView txt = (TextView) findViewById(R.id.LS_sign_up_text);
		txt.setTypeface(lightTypeface);
		txt.setOnClickListener(this);
		
		txt = (TextView) findViewById(R.id.LS_forgot_password);
		txt.setTypeface(lightTypeface);
		txt.setOnClickListener(this);
		
		txt = (TextView) findViewById(R.id.LS_or_label);
		txt.setTypeface(typeface);
		
		TextView terms_label = (TextView) findViewById(R.id.terms_label);
		terms_label.setTypeface(lightTypeface);
		
		terms_label = (TextView) findViewById(R.id.terms_link);
		terms_label.setTypeface(lightTypeface);
		terms_label.setOnClickListener(this);
		
		// Hidden until onResume finds saved credentials. It is registered as a click target, but
		// onClick has no case for its id, so a tap on it matches nothing in the switch.
		splashLayout = (RelativeLayout) findViewById(R.id.LS_splash_layout);
		splashLayout.setVisibility(View.GONE);
		splashLayout.setOnClickListener(this);
		
		txt = (TextView) findViewById(R.id.LS_version_name);
		txt.setTypeface(typeface);
		
		// Shows the version label, a space and the package versionName. If the package lookup
		// fails, only the label is shown.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = pInfo.versionName;
			txt.setText(this.getResources().getString(R.string.version_label) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			txt.setText(this.getResources().getString(R.string.version_label));
		}

		userName = (EditText) findViewById(R.id.LS_user_name);
		userName.setTypeface(typeface);
		
		password = (EditText) findViewById(R.id.LS_user_password);
		password.setTypeface(typeface);
		
		hidePassIcon = (ImageButton) findViewById(R.id.LS_password_hide);
		hidePassIcon.setOnClickListener(this);
		// The icon and hidePass start in the masked state so the first tap on the toggle reveals
		// the password.
		hidePassIcon.setImageResource(R.drawable.ic_password_hide);
		hidePass = true;
		
		Button signInBtn = (Button) findViewById(R.id.LS_sign_in_btn);
		signInBtn.setTypeface(typeface);
		signInBtn.setOnClickListener(this);
		
		RelativeLayout facebookBtn = (RelativeLayout) findViewById(R.id.LS_facebook_login_btn);
		facebookBtn.setOnClickListener(this);
		
		RelativeLayout googleBtn = (RelativeLayout) findViewById(R.id.LS_google_login_btn);
		googleBtn.setOnClickListener(this);
		
		txt = (TextView) findViewById(R.id.fb_btn_text);
		txt.setTypeface(typeface);
		
		txt = (TextView) findViewById(R.id.gp_btn_text);
		// A trailing space is appended to the Google button text.
		txt.setText(this.getResources().getString(R.string.google_connect_btn_text) + " ");
		txt.setTypeface(typeface);
		
		// Read here only once. Later changes to the saved key by this screen do not update the
		// field.
		prevUserName = Utility.getStringValueFromSharedPrefernce(this, "lanlaLin:username_key");
	}
	
	// to open the forget password dialog.
	private void openForgetPassDialog() {
		// A new dialog is built on every call. Its OK and Cancel buttons send their ids
		// (CD_btn_ok, CD_btn_cancel) to this activity's onClick, which validates the email and
		// starts RequestForgetPassword.
		forgetPassDialog = new Dialog(LoginActivity.this);
		forgetPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetPassDialog.setContentView(R.layout.custom_dialog);

		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");

		TextView text = (TextView) forgetPassDialog.findViewById(R.id.CD_forgot_password);
		text.setTypeface(typeface);

		text = (TextView) forgetPassDialog.findViewById(R.id.CD_enter_emailID_text);
		text.setTypeface(typeface);

		forgotEmailId = (EditText) forgetPassDialog.findViewById(R.id.CD_enter_emailID);
		forgotEmailId.setTypeface(typeface);

		Button btnOk = (Button) forgetPassDialog.findViewById(R.id.CD_btn_ok);
		btnOk.setTypeface(typeface);
		btnOk.setOnClickListener(this);

		Button btnCancel = (Button) forgetPassDialog.findViewById(R.id.CD_btn_cancel);
		btnCancel.setTypeface(typeface);
		btnCancel.setOnClickListener(this);

		forgetPassDialog.setTitle(null);
		// Opens the keyboard together with the dialog so the email field can be typed into at
		// once.
		forgetPassDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		forgetPassDialog.show();

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// After a suspension, the client simply connects again.
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onConnected(Bundle arg0) {
		// Closes the progress dialog and clears mShouldResolve, so that a later failure does not
		// start another resolution.
		dismissProgress();
		mShouldResolve = false;
		// The current person is checked for null and then fetched again for use. The account name
		// serves as both username and email, and the person id is stored as user_pass for sign-up.
		if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			Person per = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			String googleId = Plus.AccountApi.getAccountName(mGoogleApiClient);
			
			if(googleId != null && googleId.length() > 0 && per != null && per.getId() != null && per.getId().length() > 0) {
				Utility.saveStringValueInSharedPrefrence(this, "@lanlalin:p_ig_pi", per.getImage().getUrl());
				signUpDetail = new LoginDetail();
				signUpDetail.setUsername(googleId);
				signUpDetail.setEmail(googleId);
				signUpDetail.setUser_pass(per.getId());
				signUpDetail.setAuth_type("google");
				if(per.getName() != null) {
					if(per.getName().getGivenName() != null) {
						signUpDetail.setFirst_name(per.getName().getGivenName());
					}
					if(per.getName().getFamilyName() != null) {
						signUpDetail.setLast_name(per.getName().getFamilyName());
					}
				}
				signUpDetail.setDevice_id(Utility.getDeviceID(this));
				// Language is "spa" only when the saved locale is exactly "es". Any other value,
				// including a missing one, gives "eng".
				if("es".equals(Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:current_locale_selected"))) {
					signUpDetail.setPreferred_language("spa");
				}else {
					signUpDetail.setPreferred_language("eng");
				}
				// The token is fetched off the main thread, and GetGoogleAuthToken.onPostExecute
				// starts the login itself.
				new GetGoogleAuthToken().execute(new String[]{googleId});
			}else {
				// show popup.
				Utility.alertDialog(getString(R.string.google_connection_fail_heading), 
						getString(R.string.google_connection_fail_message), LoginActivity.this, this);
			}
		}
	}

	@Override
	public void verify(String userName, String password, String type) {
		// Callback from NumberVerifyListener. It runs the same checks as the sign-in button, in
		// the same order: a valid email username, then a non-empty trimmed password, then mobile
		// or Wi-Fi connectivity. The parameters shadow the EditText fields of the same names, so
		// it checks the passed strings and not the screen.
		if(!Utility.checkStringNotNull(userName) || !Utility.isValidEmail(userName)) {
			Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_username_message), this, this);
		}else if(!Utility.checkStringNotNull(password.trim())) {
			Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_password_message), this, this);
		}else if(!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)){
			Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), this, this);
		}else {
			// The login type comes from signinType, not from the type argument. For example, with
			// GOOGLE_SIGN_IN the request is sent as {userName, password, "google"}.
			String type1 = "";
			switch(signinType) {
			case FACEBOOK_SIGN_IN:
				type1 = "facebook";
				break;
			case GOOGLE_SIGN_IN:
				type1 = "google";
				break;
			case NATIVE_SIGN_IN:
				type1 = "native";
				break;
			}
			new LoginRequest().execute(new String[]{userName, password, type1});
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// could not connect without resolution.
		if(!mIsResolving && mShouldResolve) {
			if(connectionResult.hasResolution()) {
				try {
					// mIsResolving is set only after the launch succeeds, so if the intent cannot
					// be sent the flag stays false and a plain connect is tried instead.
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					mIsResolving = true;
				}catch(IntentSender.SendIntentException e) {
					mIsResolving = false;
					mGoogleApiClient.connect();
				}
			}else {
				// open dialog.
				Utility.alertDialog(getResources().getString(R.string.google_conection_fail_heading), 
						getResources().getString(R.string.google_conection_fail_message), LoginActivity.this, LoginActivity.this);
			}
		}else {
			dismissProgress();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go to the provider that signinType names. After a native sign-in no result is
		// read here, and for Google any request code other than RC_SIGN_IN is not handled.
		if(signinType == GOOGLE_SIGN_IN) {
			if(requestCode == RC_SIGN_IN) {
				handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent));
			}
		}else if(signinType == FACEBOOK_SIGN_IN) {
			callbackManager.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	
	/**
	 * Fetches an OAuth token for a Google email on a worker thread, asking for the profile and
	 * email scopes. With a token it starts LoginRequest as {email, token, "google"}; without one
	 * it relaunches sign-in or gives up.
	 */
	private class GetGoogleAuthToken extends AsyncTask<String, Void, String> {
		
		String email;
		
		@Override
		protected String doInBackground(String... params) {
			// Kept in the task so onPostExecute can send it with the token.
			email = params[0];
			String token = null;
			try {
				token = GoogleAuthUtil.getToken(LoginActivity.this, email, 
						"oauth2:" + Scopes.PROFILE + " " + Scopes.EMAIL);	
			} catch (UserRecoverableAuthException e) {
				// When the user must grant access, the consent screen is launched and token stays
				// null. onPostExecute then takes the retry branch.
				startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			}catch (IOException e) {
				// I/O and auth failures are only printed; the null token leads to the retry branch
				// as well.
				e.printStackTrace();
			}catch (GoogleAuthException e) {
				e.printStackTrace();
			}
			return token;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null && result.length() > 0) {
				new LoginRequest().execute(new String[]{email, result, "google"});
			}else {
				// An empty token is retried by restarting Google sign-in up to three times.
				// requestCount is reset to 0 each time the Google button is pressed.
				if(requestCount < 3) {
					// Trace: the first missing token raises requestCount from 0 to 1 and
					// relaunches sign-in. The fourth missing token finds it at 3 and shows the
					// unable-to-connect dialog.
					requestCount++;
					startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
				}else {
					Utility.alertDialog(getResources().getString(R.string.unable_to_connect_heading), 
							getResources().getString(R.string.unable_to_connect_message), LoginActivity.this, LoginActivity.this);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Handles the Google sign-in intent result. It builds the sign-up profile from the account and
	 * then fetches a token, following the same path as onConnected.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		dismissProgress();
		try {
			// getResult throws ApiException when sign-in failed or was cancelled. The catch below
			// only logs the status code, so no dialog is shown in that case.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			// A null account ends here without a message. The progress dialog was already closed
			// above.
			if(account == null) {
				return;
			}
			String googleId = account.getEmail();
			// Both the email and the account id must be non-empty; if either is missing, the
			// connection-failure popup is shown instead.
			if(googleId != null && googleId.length() > 0 && account.getId() != null && account.getId().length() > 0) {
				// The photo key is written only when a photo URL exists; otherwise any earlier
				// value stays.
				if(account.getPhotoUrl() != null) {
					Utility.saveStringValueInSharedPrefrence(LoginActivity.this, "@lanlalin:p_ig_pi", 
							account.getPhotoUrl().toString());
				}
				signUpDetail = new LoginDetail();
				signUpDetail.setUsername(googleId);
				signUpDetail.setEmail(googleId);
				// The Google account id is stored as user_pass for sign-up only. The login request
				// itself sends the OAuth token.
				signUpDetail.setUser_pass(account.getId());
				signUpDetail.setAuth_type("google");
				if(account.getGivenName() != null) {
					signUpDetail.setFirst_name(account.getGivenName());
				}
				if(account.getFamilyName() != null) {
					signUpDetail.setLast_name(account.getFamilyName());
				}
				signUpDetail.setDevice_id(Utility.getDeviceID(this));
				if("es".equals(Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:current_locale_selected"))) {
					signUpDetail.setPreferred_language("spa");
				}else {
					signUpDetail.setPreferred_language("eng");
				}
				new GetGoogleAuthToken().execute(new String[]{googleId});
			}else {
				// show popup.
				Utility.alertDialog(getString(R.string.google_connection_fail_heading), 
						getString(R.string.google_connection_fail_message), LoginActivity.this, this);
			}
		}catch(ApiException e) {
			Log.w("VLOGIN", "signInResult:failed code=" + e.getStatusCode());
		}
	}
	
	private void onFacebookClickLogin() {
		// signinType is set before the login starts so that onActivityResult hands the Facebook
		// result to callbackManager.
		signinType = FACEBOOK_SIGN_IN;
		signUpDetail = null;
		// A fresh CallbackManager is registered with the LoginManager singleton on each attempt.
		// The callbacks below then close the progress dialog opened by onClick.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
						// The access token string is captured here because the Graph callback runs
						// later, and it becomes the credential sent by LoginRequest.
						if(loginResult != null && loginResult.getAccessToken() != null) {
							final String authToken = loginResult.getAccessToken().getToken();
							// Asks Graph for the user's own record with the fields set below. The
							// callback builds signUpDetail from it and then logs in.
							GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), 
									new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject jsonObject, GraphResponse response) {
									if(response.getError() != null) {
										// login error
										dismissProgress();
									}else {
										// optString returns "" for a missing key, so an account
										// without an email fails the length check below and shows
										// the sign-in failure popup.
										String email = jsonObject.optString("email");
										String id = jsonObject.optString("id");
										try {
											// The picture URL is saved only when the response
											// holds picture.data.url. Any parsing error is
											// printed, and login goes on without the image.
											if(jsonObject.has("picture")) {
												JSONObject jo= jsonObject.getJSONObject("picture");
												jo = jo.getJSONObject("data");
												String imageUrl = jo.getString("url");
												Utility.saveStringValueInSharedPrefrence(LoginActivity.this, "@lanlalin:p_ig_pi",
														imageUrl);
											}
										}catch(Exception e) {
											e.printStackTrace();
										}
										// With no current Profile, first and last name are sent as
										// empty strings.
										Profile profile = Profile.getCurrentProfile();
										if(id != null && id.length() > 0 && email != null && email.length() > 0) {
											signUpDetail = new LoginDetail();
											signUpDetail.setUsername(email);
											signUpDetail.setEmail(email);
											signUpDetail.setUser_pass(id);
											signUpDetail.setAuth_type("facebook");
											if(profile != null) {
												signUpDetail.setFirst_name(profile.getFirstName());
												signUpDetail.setLast_name(profile.getLastName());
											}else {
												signUpDetail.setFirst_name("");
												signUpDetail.setLast_name("");
											}
											signUpDetail.setDevice_id(Utility.getDeviceID(LoginActivity.this));
											
											if("es".equals(Utility.getStringValueFromSharedPrefernce(LoginActivity.this, "@lanlalin:current_locale_selected"))) {
												signUpDetail.setPreferred_language("spa");
											}else {
												signUpDetail.setPreferred_language("eng");
											}
											dismissProgress();
											// The Facebook user id is kept as user_pass for
											// sign-up, while the login request sends the email and
											// access token.
											new LoginRequest().execute(new String[]{email, authToken, "facebook"});
										}else {
											// show error popup.
											dismissProgress();
											Utility.alertDialog(getString(R.string.facebook_sign_in_fail_heading), 
													getString(R.string.facebook_sign_in_fail_message), 
													LoginActivity.this, LoginActivity.this);
										}
									}
								}
							});
							Bundle params = new Bundle();
							params.putString("fields", "id,name,email");
							request.setParameters(params);
							// Runs the Graph request asynchronously; onCompleted above receives
							// the result.
							request.executeAsync();
						}else {
							// A login result without an access token is treated the same as a
							// connection failure.
							dismissProgress();
							// open dailog of error.
							Utility.alertDialog(getResources().getString(R.string.facebook_conection_fail_heading), 
									getResources().getString(R.string.facebook_conection_fail_message), 
									LoginActivity.this, LoginActivity.this);
						}
					}

					// Cancel and error are handled alike: the progress dialog closes and the same
					// connection-failure popup appears.
					@Override
					public void onCancel() {
						// open dialog for error.
						dismissProgress();
						// open dailog of error.
						Utility.alertDialog(getResources().getString(R.string.facebook_conection_fail_heading), 
								getResources().getString(R.string.facebook_conection_fail_message), 
								LoginActivity.this, LoginActivity.this);
					}

					@Override
					public void onError(FacebookException exception) {
						// open dialog for error.
						dismissProgress();
						// open dailog of error.
						Utility.alertDialog(getResources().getString(R.string.facebook_conection_fail_heading), 
								getResources().getString(R.string.facebook_conection_fail_message), 
								LoginActivity.this, LoginActivity.this);
					}
				});

			// Opens Facebook login with the email and public_profile permissions. The outcome
			// comes back through onActivityResult into callbackManager.
			LoginManager.getInstance().logInWithReadPermissions(this,
					Arrays.asList("email", "public_profile"));
	}
	
	private void intializeAndShowProgress(final String message) {
		// The dialog cannot be cancelled by the back key or by touching outside it, so it stays
		// until dismissProgress runs. Each call replaces the stored reference.
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	private void dismissProgress() {
		// The null check and reset make extra calls harmless. Many error paths and lifecycle
		// methods call this without knowing whether a dialog is open.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	/**
	 * Sends one login on a worker thread. The params are {username or email, password or token,
	 * type}, and the returned status decides the next screen or dialog.
	 */
	private class LoginRequest extends AsyncTask<String, Void, LoginDetail> {
		
		String email;
		String pass;
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request: it hides the keyboard, clears any
			// pending different-user warning and shows the signing-in dialog.
			hideKeyboard();
			showWarning = false;
			intializeAndShowProgress(getString(R.string.signing_in_text));
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(LoginDetail result) {
			Utility.getIntValueFromSharedPrefernce(LoginActivity.this, "@lanlalin:last_currently_shown_advertisment");
			// "ok" goes to moveToNextScreen, which closes the progress dialog itself. "message"
			// shows the server text in a toast and then still opens the home screen, finishing
			// this task. "error" branches on the code.
			if(result != null) {
				if("ok".equalsIgnoreCase(result.getStatus())) {
					moveToNextScreen(result);
				}else if("message".equalsIgnoreCase(result.getStatus())) {
					dismissProgress();

					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.data_error_message) + " " + result.getError(), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent(LoginActivity.this, NewHomeScreen.class);
					intent.putExtra("@lanlalin:is_login_request_key", true);
					intent.putExtra("is_from_download_complete", false);
					startActivity(intent);
					LoginActivity.this.finish();
					LoginActivity.this.finishAffinity();
				}else if("error".equalsIgnoreCase(result.getStatus())) {
					// For codes 483/484, Google and Facebook attempts open sign-up prefilled from
					// signUpDetail. If signUpDetail is null, only the progress dialog closes.
					// Native attempts show the mapped error instead.
					if(result.getCode() == 484 || result.getCode() == 483) {
						// open sign up dailog.
						switch (signinType) {
						case GOOGLE_SIGN_IN:
						case FACEBOOK_SIGN_IN:

							dismissProgress();
							if(signUpDetail != null) {
								showSignUp(true, null, null, null, signUpDetail);
							}
							break;
						case NATIVE_SIGN_IN:

							dismissProgress();
							// open error dailog.
							Utility.alertDialog(getString(R.string.login_error_heading), 
									ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
									LoginActivity.this, LoginActivity.this);
							break;
						}
					}else if(result.getCode() == 457) {

						dismissProgress();
						// Code 457 opens sign-up with the verification alert, passing this
						// activity as NumberVerifyListener together with the credentials used in
						// this attempt.
						showSignUp(true, LoginActivity.this, email, pass, null);
					}else if(result.getCode() == 497) {

						dismissProgress();
						// Code 497 offers a password reset through the common dialog with id 9051.
						showMaxAttemptDialog();
					}else {

						dismissProgress();
						// open error dailog.
						Utility.alertDialog(getString(R.string.login_error_heading), 
								ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
								LoginActivity.this, LoginActivity.this);
					}
				}else {

					dismissProgress();
					// open dailog for error.
					Utility.alertDialog(getString(R.string.login_error_heading), 
							getString(R.string.unknown_error_message), LoginActivity.this, LoginActivity.this);
				}
				
			}else {

				// A null result also comes from doInBackground when any of its three params fails
				// checkStringNotNull, so that case shows the server-connection error too.
				dismissProgress();
				// open dailog of server error.
				Utility.alertDialog(getString(R.string.login_error_heading), 
						getString(R.string.server_connection_error_message), 
						LoginActivity.this, LoginActivity.this);
			}
			
			super.onPostExecute(result);
		}


		@Override
		protected LoginDetail doInBackground(String... params) {
			LoginDetail detail = null;
			// Stored for the 457 branch, which prefills sign-up with them.
			email = params[0];
			pass = params[1];
			// Username and secret are trimmed before sending, while the type is passed as it is.
			if(Utility.checkStringNotNull(params[0]) && Utility.checkStringNotNull(params[1])
					&& Utility.checkStringNotNull(params[2])) {
				final RequestProcessor processor = RequestProcessor.getInstance();
				detail = processor.validateAndUpdateData(LoginActivity.this, params[0].trim(), params[1].trim(), params[2]);
			}
			return detail;
		}
	}
	   
	/**
	 * Sends the forgotten-password request for the email typed in the forget dialog. Only an "ok"
	 * status shows the server message; error codes get a message from ErrorHandler.
	 */
	private class RequestForgetPassword extends AsyncTask<Void, Void, ForgetPasswordResponse> {
		
			String emailId;
			
			@Override
			protected void onPreExecute() {
				// The email is read in onPreExecute, which runs on the main thread, before the
				// dialog holding the field is dismissed.
				emailId = forgotEmailId.getText().toString().trim();
				
				hideKeyboard();
				if(forgetPassDialog != null && forgetPassDialog.isShowing()) {
					forgetPassDialog.dismiss();
				}
				
				hideKeyboard();
				intializeAndShowProgress(getString(R.string.changing_password_message));
				
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(ForgetPasswordResponse result) {
				
				// Codes 491, 492 and all other error codes show the same failure heading, with the
				// text for each code from ErrorHandler.
				dismissProgress();
				
				if("ok".equalsIgnoreCase(result.getStatus())) {
					// code to open alert popup for success.
					Utility.alertDialog(getString(R.string.password_changed_success_heading), 
							result.getMsg(), LoginActivity.this, LoginActivity.this);
				}else if("error".equalsIgnoreCase(result.getStatus())) {
					// code to open alert for error popup.
					if(result != null && result.getCode() == 491) {
						Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
								ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
								LoginActivity.this, LoginActivity.this);
					}else if(result != null && result.getCode() == 492) {
						Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
								ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
								LoginActivity.this, LoginActivity.this);
					}else {
						// unknown error.
						Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
								ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
								LoginActivity.this, LoginActivity.this);
					}
				}else {
					// code to open alert for other reasion error popup.
					Utility.alertDialog(getString(R.string.password_changed_with_unknown_error_heading), 
							getString(R.string.unknown_error_message), LoginActivity.this, LoginActivity.this);
				}
				
				super.onPostExecute(result);
			}
			
			@Override
			protected ForgetPasswordResponse doInBackground(Void... params) {
				// Runs on the worker thread with the email captured in onPreExecute.
				ForgetPasswordResponse result = RequestProcessor.getInstance().sendForgetPasswordRequest(LoginActivity.this, emailId);
				return result;
			}
		}

	
	/**
	 * Uses the focused view's window token. With no focus nothing happens, and any exception is
	 * dropped.
	 */
	private void hideKeyboard() {
		try {
			if(this.getCurrentFocus() != null) {
				InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = this.getCurrentFocus();
				mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}catch(Exception e) {}
	}
	
	@Override
	public void onClick(View src) {
		switch(src.getId()) {
			// Setting the dialog to null makes the next forgot-password tap build a fresh one.
			case R.id.CD_btn_cancel:

				hideKeyboard();
				
				if(forgetPassDialog != null) {
					forgetPassDialog.dismiss();
					forgetPassDialog = null;
				}
				break;
			// The checks run in a fixed order: connectivity, then an empty email, then the email
			// format. Each failure shows its own alert and keeps the dialog open, so the user can
			// correct the address.
			case R.id.CD_btn_ok:
				
				hideKeyboard();
				
				if(!Utility.isWifiConnected(this) && !Utility.isMobileConnected(this)) {
					Utility.alertDialog(getString(R.string.network_error_heading), 
							getString(R.string.network_error_message), this, this);
				}else if(forgotEmailId == null || !Utility.checkStringNotNull(forgotEmailId.getText().toString().trim())) {
					Utility.alertDialog(getString(R.string.empty_email_heading), getString(R.string.empty_email_message), this, this);
				}else if(!Utility.isValidEmail(forgotEmailId.getText().toString().trim())) {
					Utility.alertDialog(getString(R.string.invalid_email_heading), getString(R.string.invalid_email_message), this, this);
				}else {
					// The dialog is dismissed here, and RequestForgetPassword.onPreExecute
					// dismisses it again only if it is still showing.
					if(forgetPassDialog != null && forgetPassDialog.isShowing()) {
						forgetPassDialog.dismiss();
					}
					new RequestForgetPassword().execute(new Void[0]);
				}
				break;
				
			case R.id.LS_password_hide:
				// Switching the input type moves the cursor, so setSelection below puts it back at
				// the end of the text.
				if(hidePass) {
					hidePass = false;
					hidePassIcon.setImageResource(R.drawable.ic_password_show);
					password.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else {
					hidePass = true;
					hidePassIcon.setImageResource(R.drawable.ic_password_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				password.setSelection(password.length());
				break;
				
			case R.id.LS_facebook_login_btn:
				// Without mobile or Wi-Fi only an alert is shown. Otherwise the progress dialog
				// opens before Facebook login starts.
				if(!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
					Utility.alertDialog(getString(R.string.network_error_heading), 
							getString(R.string.network_error_message), this, this);
				}else {
					intializeAndShowProgress(getResources().getString(R.string.connecting_facebook_message));
					onFacebookClickLogin();
				}
				break;
				
			case R.id.LS_google_login_btn:
				if(!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)) {
					Utility.alertDialog(getString(R.string.network_error_heading), 
							getString(R.string.network_error_message), this, this);
				}else {
					// Resets the per-attempt state (provider, sign-up profile, retry count) before
					// building a new client, so retries from an earlier attempt do not carry over.
					signinType = GOOGLE_SIGN_IN;
					signUpDetail = null;
					requestCount = 0;
					intializeAndShowProgress(getResources().getString(R.string.connecting_google_message));
					final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.build();
					mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
					// The result comes back to onActivityResult with RC_SIGN_IN and is read by
					// handleSignInResult.
					startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
				}
				break;
			case R.id.LS_sign_in_btn:
				// Requires a trimmed, valid email username and a non-empty trimmed password before
				// it checks connectivity.
				if(!Utility.checkStringNotNull(userName.getText().toString().trim()) || !Utility.isValidEmail(userName.getText().toString().trim())) {
					Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_username_message), this, this);
				}else if(!Utility.checkStringNotNull(password.getText().toString().trim())) {
					Utility.alertDialog(getString(R.string.invalid_parameter_heading), getString(R.string.invalid_password_message), this, this);
				}else if(!Utility.isMobileConnected(this) && !Utility.isWifiConnected(this)){
					Utility.alertDialog(getString(R.string.network_error_heading), getString(R.string.network_error_message), this, this);
				}else {
					// Setting native here makes 483/484 answers show an error rather than sign-up.
					signinType = NATIVE_SIGN_IN;
					new LoginRequest().execute(new String[]{userName.getText().toString().trim(),
							password.getText().toString().trim(), "native"});
				}
				break;
			case R.id.LS_forgot_password:
				openForgetPassDialog();
				break;
				
			case R.id.LS_sign_up_text:
				showSignUp(false, null, null, null, null);
				break;
			case R.id.terms_link:
				// Opens the terms screen with a flag saying it was opened from login.
				Intent intent = new Intent(this, TermActivity.class);
				intent.putExtra("@lanlalin:is_login_request", true);
				startActivity(intent);
				break;
		}
	}
	
	// for signup popup.
	private AlertDialog signUpDialog;
	/**
	 * Kept so the dialog's back-key listener can forward the press to the popup helper.
	 */
	private SignUpPopUpUtil util;
	/**
	 * Shows the sign-up popup in a non-cancellable dialog and hands the view to SignUpPopUpUtil.
	 * The flag and listener are set for the 457 case, the email and pass prefill it, and detail
	 * carries a social profile. It clears the saved profile-picture key first.
	 */
	private void showSignUp(boolean showAlertForVerification, 
			NumberVerifyListener listener, String emailId, String pass, LoginDetail detail) {
		Utility.saveStringValueInSharedPrefrence(this, "@lanlalin:p_ig_pi", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflator = LayoutInflater.from(this);
		View view = inflator.inflate(R.layout.signup_popup_layout, null);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only a completed, uncancelled back release is forwarded and consumed, so the
				// dialog stays open. The matching key-down returns false.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					if(util != null) {
						util.backClicked();
					}
					return true;
				}
				return false;
			}
		});
		signUpDialog = builder.create();
		signUpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		signUpDialog.show();
		
		// The helper is created after the dialog is shown and receives the same view. Until this
		// line, util holds the previous helper, if any.
		util = new SignUpPopUpUtil(this, view, signUpDialog, showAlertForVerification, listener, 0, emailId, pass, detail);
	}
	
	/**
	 * Common dialog with id 9051. Its positive button reaches onPositiveClick, which starts
	 * RequestResetPassword for the email in the username field.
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
	
	@Override
	public void onDestroy() {
		// Cancels the splash countdown and closes the sign-up and progress dialogs. Only a Google
		// session is signed out here.
		super.onDestroy();
		
		// Without this cancel, onFinish could still open the home screen after the activity is
		// gone.
		if(timerTask != null) {
			timerTask.cancel();
		}
		try {
			if(signUpDialog != null && signUpDialog.isShowing()) {
				signUpDialog.dismiss();
			}
		}catch(Exception e) {}
		
		dismissProgress();
		
		switch(signinType) {
			case GOOGLE_SIGN_IN:
				callGoogleLogout();
				break;
		}
	}
	
	private void callGoogleLogout() {
		// Signs out only when the client exists and is connected; otherwise it does nothing.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * True while the different-user dialog (9030) is pending. onPause then restores the previous
	 * username, clears the saved password and closes the dialog; LoginRequest and both dialog
	 * buttons reset it.
	 */
	private boolean showWarning = false;
	@Override
	public void onPositiveClick(int commonDialogId, String responseText) {
		switch (commonDialogId) {
			case 9030:

				// Cleared before the wipe so that pausing during it does not restore the old
				// username.
				showWarning = false;
				Utility.dismissCommonUtilDialog(this);
				new RequestDeleteMovies().execute(new Integer[]{});
				break;
			case 9051:
				new RequestResetPassword().execute(new Void[0]);
				break;
			case 9000:
				Utility.dismissCommonUtilDialog(this);
				break;
		}
	}
	
	/**
	 * Same request as the forgot-password flow, but the email comes from the username field, and
	 * the common dialog is closed when the answer arrives.
	 */
	private class RequestResetPassword extends AsyncTask<Void, Void, ForgetPasswordResponse> {
		
		String emailId;
		
		@Override
		protected void onPreExecute() {
			// Read on the main thread before the request. The username field is expected to hold
			// the email that hit the attempt limit.
			emailId = userName.getText().toString().trim();
			intializeAndShowProgress(getString(R.string.please_wait_message));
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ForgetPasswordResponse result) {
			dismissProgress();
			
			// Closes the max-attempt dialog, which stays open during the request, before the
			// outcome alert appears.
			Utility.dismissCommonUtilDialog(LoginActivity.this);
			if("ok".equalsIgnoreCase(result.getStatus())) {
				// code to open alert popup for success.
				Utility.alertDialog(getString(R.string.password_changed_success_heading), 
						result.getMsg(), LoginActivity.this, LoginActivity.this);
			}else if("error".equalsIgnoreCase(result.getStatus())) {
				// code to open alert for error popup.
				if(result != null && result.getCode() == 491) {
					Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
							ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
							LoginActivity.this, LoginActivity.this);
				}else if(result != null && result.getCode() == 492) {
					Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
							ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
							LoginActivity.this, LoginActivity.this);
				}else {
					// unknown error.
					Utility.alertDialog(getString(R.string.password_changed_failure_heading), 
							ErrorHandler.getErrorMessage(result.getCode(), "login", LoginActivity.this), 
							LoginActivity.this, LoginActivity.this);
				}
			}else {
				// code to open alert for other reasion error popup.
				Utility.alertDialog(getString(R.string.password_changed_with_unknown_error_heading), 
						getString(R.string.unknown_error_message), LoginActivity.this, LoginActivity.this);
			}
			
			super.onPostExecute(result);
		}
		
		@Override
		protected ForgetPasswordResponse doInBackground(Void... params) {
			ForgetPasswordResponse result = RequestProcessor.getInstance().sendForgetPasswordRequest(LoginActivity.this, emailId);
			return result;
		}
	}
	
	@Override
	public void onNegativeClick(int commonDialogId) {
		// Cancelling the different-user warning writes back the previous username and clears the
		// saved password, so onResume does not forward to the home screen. Every id then closes
		// the dialog.
		if(commonDialogId == 9030) {
			showWarning = false;
			Utility.saveStringValueInSharedPrefrence(this, "lanlaLin:username_key", prevUserName);
			Utility.saveStringValueInSharedPrefrence(this, "lanlaLin:password_key", null);
		}
		Utility.dismissCommonUtilDialog(this);
	}
	
	/**
	 * Wipes local data for the previous user after the different-user warning is accepted. On the
	 * worker thread it resets playback and accessibility settings and deletes pre-booked and
	 * downloaded movies; afterwards it opens the next screen.
	 */
	private class RequestDeleteMovies extends AsyncTask<Integer, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			intializeAndShowProgress(getString(R.string.please_wait_message));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgress();
			// Pre-book and sync lists are cleared on the main thread after the database rows have
			// been removed.
			Utility.saveStringValueInSharedPrefrence(LoginActivity.this, "@lanlalin:prebook_movie_key_list", null);
			Utility.saveStringValueInSharedPrefrence(LoginActivity.this, "@lanlalin:sync_movie_list_te", null);
			
			Intent intent = null;
			
			// On API 23 and above the next screen is FingerPrintActivity; below that it is
			// NewHomeScreen. Both get the same extras, and this activity is not finished here.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				intent = new Intent(LoginActivity.this, FingerPrintActivity.class);
				intent.putExtra("@lanlalin:is_login_request_key", true);
				intent.putExtra("is_from_download_complete", false);
			}else {
				intent = new Intent(LoginActivity.this, NewHomeScreen.class);
				intent.putExtra("@lanlalin:is_login_request_key", true);
				intent.putExtra("is_from_download_complete", false);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			super.onPostExecute(result);
		}
		
		@Override
		protected Void doInBackground(Integer... paramsss) {

			// Camera-disabled and mute are forced on, and the playing movie and ad index are reset
			// to 0.
			Utility.saveBooleanValueInSharedPrefrence(LoginActivity.this, "@lanlalin:disable_camera_current_state", true);
			Utility.saveBooleanValueInSharedPrefrence(LoginActivity.this, "@lanlalin:mute_current_state", true);

			Utility.saveLongValueInSharedPrefrence(LoginActivity.this, "@lanlalin:currently_playing_movie", 0L);
			Utility.saveIntValueInSharedPrefrence(LoginActivity.this, "@lanlalin:last_currently_shown_advertisment", 0);

			Utility.saveBooleanValueInSharedPrefrence(LoginActivity.this, "@lanlalin:subtitle_switch_key", false);
			Utility.saveBooleanValueInSharedPrefrence(LoginActivity.this, "@lanlalin:assistive_switch_key", false);
			Utility.saveBooleanValueInSharedPrefrence(LoginActivity.this, "@lanlalin:descriptive_switch_key", false);
			
			// The download list is read before the pre-booked rows are deleted and is used
			// afterwards to remove files and rows.
			ArrayList<MoviePost> moviList = DBStore.getInstance(LoginActivity.this).getDownloadedMovieList();
			DBStore.getInstance(LoginActivity.this).deletePreBookMovie();
	
			// A null or empty list skips both the file deletion and the database delete.
			if(moviList != null && moviList.size() > 0) {
				
				for (MoviePost moviePost : moviList) {
					// Each movie has up to four files: native audio, index, subtitles and a sync
					// track.
					File nativeFile = new File(moviePost.getNativePath());
					File indexFile = new File(moviePost.getIndexPath());
					File srtFile = new File(moviePost.getSrtFilePath());
	
					// The sync track path is built from the movie id and language, e.g. id 12 with
					// language "en" gives <filesDir>/synctrack_12_en.mp3.
					String syncTrackPath = LoginActivity.this.getFilesDir().getPath()
							+ "/synctrack_"+moviePost.getId() +"_"+moviePost.getMovieDownloadedLanguage()+".mp3";
					File synFile = new File(syncTrackPath);
	
					// File.length() is 0 for a missing file, so missing or empty files are
					// skipped.
					if(srtFile.length()>0){
						Utility.deleteAudioFromDevice(srtFile);
					}
					if(nativeFile.length() > 0){
						Utility.deleteAudioFromDevice(nativeFile);
					}
					if(indexFile.length() > 0){
						Utility.deleteAudioFromDevice(indexFile);
					}
					if(synFile.length() > 0){
						Utility.deleteAudioFromDevice(synFile);
					}
				}
				// Rows are deleted after their files, using the same list.
				DBStore.getInstance(LoginActivity.this).deleteDownloadedMovies(moviList);
			}
			return null;
		}
	}
	
	@Override
	protected void onPause() {
		// The countdown stops when the screen loses focus; onResume starts a new one if
		// credentials are still saved.
		super.onPause();
		if(timerTask != null) {
			timerTask.cancel();
		}
		// A pending different-user warning is treated as cancelled when the screen is left.
		if(showWarning) {
			Utility.saveStringValueInSharedPrefrence(this, "lanlaLin:username_key", prevUserName);
			Utility.saveStringValueInSharedPrefrence(this, "lanlaLin:password_key", null);
			Utility.dismissCommonUtilDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The username is reset to the saved value and the password is cleared on every resume, so
		// nothing typed survives a pause.
		if(userName != null) {
			if(!TextUtils.isEmpty(prevUserName)) {
				userName.setText(prevUserName);
			}else {
				userName.setText("");
			}
		}
		
		// Clears the password text on each resume.
		if(password != null) {
			password.setText("");
		}
		
		String userNameSaved = Utility.getStringValueFromSharedPrefernce(this, 
				"lanlaLin:username_key");
		String passwordSaved = Utility.getStringValueFromSharedPrefernce(this,
				"lanlaLin:password_key");
		
		// With both a saved username and password, the splash covers the form, and after 3000 ms
		// the home screen opens without the login-request extra, finishing this task. The 1 ms
		// tick interval has an empty onTick.
		if(Utility.checkStringNotNull(userNameSaved) 
				&& Utility.checkStringNotNull(passwordSaved)) {
			splashLayout.setVisibility(View.VISIBLE);
			
			timerTask = new CountDownTimer(3000, 1) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {
					// move to next screen.
					Intent intent = new Intent(LoginActivity.this, NewHomeScreen.class);
					intent.putExtra("is_from_download_complete", false);
					startActivity(intent);
					LoginActivity.this.finish();
					LoginActivity.this.finishAffinity();
				}
			};
			timerTask.start();
		}
	}

	/**
	 * Called for an "ok" login. It either opens the home screen or, if another user was logged in
	 * before, asks first whether to wipe that user's local data.
	 */
	private void moveToNextScreen(LoginDetail result) {
		// check previous username and current user name is same or not.


		dismissProgress();
		if(prevUserName != null && (prevUserName == null || !prevUserName.equals(result.getUsername()))) {
			showWarning = true;
			CommonUtilDialogParams params = new CommonUtilDialogParams();
			params.setContext(LoginActivity.this);
			params.setTitle(LoginActivity.this.getString(R.string.differet_user_heading));
			params.setMessage(LoginActivity.this.getString(R.string.differet_user_message));
			params.setListener(LoginActivity.this);
			params.setPositiveBtnText(LoginActivity.this.getResources().getString(R.string.ok));
			params.setNegativeBtnText(LoginActivity.this.getResources().getString(R.string.cancel));
			params.setId(9030);
			Utility.openCommonUtilDialog(params);
		}else {
			// successfull login.
			Intent intent = new Intent(LoginActivity.this, NewHomeScreen.class);
			// Marks the home screen as opened from a login, then finishes this activity and its
			// task and plays the slide animation.
			intent.putExtra("@lanlalin:is_login_request_key", true);
			intent.putExtra("is_from_download_complete", false);
			startActivity(intent);
			LoginActivity.this.finish();
			LoginActivity.this.finishAffinity();
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}
}
