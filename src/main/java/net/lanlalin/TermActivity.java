/*
 * Shows the terms and policies in a WebView and, when the user accepts, signs them up and routes
 * on to the next screen. RequestTermsAndPolicy fetches the HTML off the main thread, falls back to
 * a bundled asset, and loads the result into the WebView, whose touch handling allows only
 * single-finger vertical scrolling. Accept checks for a network connection and then runs
 * SignUpTask, which resets stored preferences and sends the LoginDetail taken from the intent. The
 * response status then chooses an error dialog, a toast, or a move on through
 * moveToFingerPrintScreen. That route needs the Dagger-injected managers, which onCreate requests
 * from TEApplication only on API 23 and up.
 */
package net.lanlalin;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.inject.Inject;

import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.Utility;

/**
 * Dialogs opened with this activity as listener report back through onPositiveClick with their
 * dialog id, e.g. 9013 from errorAlert.
 */
@SuppressWarnings("deprecation")
public class TermActivity extends AppCompatActivity implements View.OnClickListener,CustomUtilDialogListener {

	// sign up data key
	public static final String SIGN_UP_DATA_KEY = "lanlaLin:sign_up_data_key";
	// is login request key
	public static final String IS_LOGIN_REQUEST_KEY = "@lanlalin:is_login_request";
 /**
  * Set up in onCreate before RequestTermsAndPolicy starts, and filled with the terms HTML when
  * that task completes.
  */
 private WebView htmlWebView;
    // progress dialog
    private ProgressDialog progressDialog;
    // login detail
    private LoginDetail loginDetail;
    /**
     * Filled by TEApplication.inject only on API 23 and up; otherwise, or when the object graph is
     * null, both fields stay null.
     */
    @Inject
    KeyguardManager mKeyguardManager;
    @Inject
    FingerprintManager mFingerprintManager;

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 91;
    private ProgressBar progressBar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // FingerprintManager exists only from API 23, so injection is skipped below that, and the
        // fingerprint branch is never reached there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TEApplication app = (TEApplication) getApplication();
            app.inject(this);

        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // orientation is not locked on Android O
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.terms_and_policies);
		generateCustomActionBarView(findViewById(R.id.home_action_bar));
        // roboto regular font
        Typeface robotoReguar = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

         // Boxed so that a missing extras bundle gives null; an extras bundle without the key
         // gives false from getBoolean.
         Boolean isLoginRequest = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getBoolean(IS_LOGIN_REQUEST_KEY) : null;

            // Checking null first avoids unboxing a null Boolean; for a login request the accept
            // and decline row is hidden, leaving the terms read-only.
            if (isLoginRequest != null && isLoginRequest) {
                findViewById(R.id.TNP_accept_decline_layout).setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
            }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        htmlWebView = (WebView) findViewById(R.id.webView);

        htmlWebView.clearCache(true);
        htmlWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        htmlWebView.getSettings().setAppCacheEnabled(false);
        htmlWebView.setHorizontalScrollBarEnabled(false);

        htmlWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        htmlWebView.getSettings().setJavaScriptEnabled(true);

        // Pins the horizontal position: the X of each ACTION_DOWN is kept and written into later
        // move, up and cancel events, so a drag from x=120 to x=300 reaches the WebView as x=120,
        // and only vertical scrolling happens.
        htmlWebView.setOnTouchListener(new View.OnTouchListener() {
            float m_downX;

            public boolean onTouch(View v, MotionEvent event) {
                // Events with two or more pointers are consumed here and never reach the WebView,
                // so pinch gestures do nothing.
                if (event.getPointerCount() > 1) {
                    //Multi touch detected
                    return true;
                }

                switch(event.getAction()) {
                    // save the X coordinate
                    case MotionEvent.ACTION_DOWN: {
                        m_downX = event.getX();
                        break;
                    }
                    // set x so that it doesn't move
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE: {
                        event.setLocation(m_downX, event.getY());
                        break;
                    }
                }

                // Returning false passes the event, with any adjusted X, on to the WebView's own
                // handling.
                return false;
            }
        });
        htmlWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // Fully transparent, so the layout behind the WebView shows through.
        htmlWebView.setBackgroundColor(Color.parseColor("#00000000"));



        // load the terms and policies asynchronously
        new RequestTermsAndPolicy().execute();
        // accept button
        Button acceptBtn = (Button) findViewById(R.id.TNP_accept_btn);
        acceptBtn.setTypeface(robotoReguar);
        acceptBtn.setOnClickListener(this);
        // decline button
        Button declineBtn = (Button) findViewById(R.id.TNP_decline_btn);
        declineBtn.setTypeface(robotoReguar);
        declineBtn.setOnClickListener(this);
        // Null if the starting intent has no sign-up extra; SignUpTask and the fingerprint route
        // read it later.
        loginDetail = (LoginDetail) getIntent().getSerializableExtra(SIGN_UP_DATA_KEY);
    }

    /**
     * Reads the stream as UTF-8 in 1024-char chunks until read returns -1, e.g. 2500 chars arrive
     * as 1024, 1024 and 452. A null stream gives an empty string, and the stream is left open for
     * the caller to close.
     */
    public static String StreamToString(InputStream in) throws IOException {
        if(in == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }

    /**
     * A new dialog replaces the field on each call; any exception while creating or showing it is
     * swallowed, so sign-up continues without a visible progress indicator.
     */
    private void showProgress(String message) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
        }
	}

	private void dismissProgress() {
        try {
            // Clearing the field after dismissing makes repeated calls harmless.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
	}


	/**
	 * Generates custom action bar view.
	 */
	private void generateCustomActionBarView(View actionBarView) {
		// robto regular
		Typeface roboRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		// heading text
		TextView headingTV = (TextView) actionBarView.findViewById(R.id.SU_AB_sign_up_text);
		headingTV.setTypeface(roboRegular);
		headingTV.setText(getResources().getString(R.string.terms_text_heading));
		// set the background color of the action bar.
		actionBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		// cancel button
		ImageButton cancelBtn = (ImageButton) actionBarView.findViewById(R.id.cancel_btn);
		cancelBtn.setImageResource(R.drawable.ic_action_cancel);
		cancelBtn.setOnClickListener(this);
		// location button is not required only requried here is the cancel button
		ImageButton locationBtn = (ImageButton) actionBarView.findViewById(R.id.location_btn);
		// INVISIBLE rather than GONE keeps the button's space, so the action bar layout does not
		// shift.
		locationBtn.setVisibility(View.INVISIBLE);
	}

    @Override
    public void onPositiveClick(int from, String result) {

        // Dialog ids 9000 and 9013 just close the common dialog, 9001 opens this app's system
        // settings page, and any other id is ignored.
        switch (from) {
            case 9000:
                // first hide the sign up dialog
                Utility.dismissCommonUtilDialog(TermActivity.this);
                break;
            case 9001:
                final Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a package:<name> URI, the form the app details settings screen expects.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
                break;
            case 9013:
                Utility.dismissCommonUtilDialog(TermActivity.this);
                break;
        }
    }

    @Override
    public void onNegativeClick(int from) {
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// there can be three click cases
		// accept button
		case R.id.TNP_accept_btn:
			// if there is no network then show a proper alert
			if (!Utility.isWifiConnected(this)&&!Utility.isMobileConnected(this)) {
				String title = getString(R.string.network_error_heading);
				String message = getString(R.string.network_error_message);
				// The alert uses this activity as its listener, so its buttons come back through
				// onPositiveClick.
				Utility.alertDialog(title, message, this, this);
			} else {
				SignUpTask signUpTask = new SignUpTask();
				// An empty argument array is passed because doInBackground ignores its parameters.
				signUpTask.execute(new byte[][] {});
			}
			break;
		// decline button
		case R.id.TNP_decline_btn:
			// Decline returns RESULT_OK to the caller, while the cancel button finishes without
			// setting a result, which the caller sees as RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;
		// cancel button
		case R.id.cancel_btn:
			finish();
			break;
		}
	}


	/**
	 * Move to finger print activity.
	 * 
	 * @param isSignUpRequest
	 *            {@code true} if sign up request else {@code false}
	 */
	private void moveToFingerPrintScreen(boolean isSignUpRequest, boolean isDemoRequired, boolean isComingFromDownloadComplete) {
		// Below API 23, without the fingerprint permission, without both a secure lock screen and
		// an enrolled fingerprint, or on any exception, TryTEActivity opens; only the
		// secure-and-enrolled case opens FingerPrintActivity. Each route passes the same three
		// flags, slides right to left, and calls finishAffinity so this activity and those below
		// it in the task are closed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(TermActivity.this,TryTEActivity.class);
				intent.putExtra("@lanlalin:is_sign_up_request_key", isSignUpRequest);
				intent.putExtra("@lanlalin:is_demo_required", isDemoRequired);
				intent.putExtra("is_from_download_complete", isComingFromDownloadComplete);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				finishAffinity();
				return;
			}
            // A null injected manager or a null loginDetail throws here and lands in the catch,
            // which falls back to TryTEActivity.
            try {
                if (mKeyguardManager.isKeyguardSecure() && mFingerprintManager.hasEnrolledFingerprints()) {
                    Intent intent = new Intent(TermActivity.this, FingerPrintActivity.class);
                    intent.putExtra("@lanlalin:is_sign_up_request_key", isSignUpRequest);
                    intent.putExtra("@lanlalin:is_demo_required", isDemoRequired);
                    intent.putExtra("is_from_download_complete", isComingFromDownloadComplete);
                    // Only the fingerprint route carries the auth type from the sign-up data.
                    intent.putExtra("AUTH_TYPE",loginDetail.getAuth_type());
                	startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					finishAffinity();
                } else {
					Intent intent = new Intent(TermActivity.this,TryTEActivity.class);
					intent.putExtra("@lanlalin:is_sign_up_request_key", isSignUpRequest);
					intent.putExtra("@lanlalin:is_demo_required", isDemoRequired);
					intent.putExtra("is_from_download_complete", isComingFromDownloadComplete);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					finishAffinity();
				}
            } catch (Exception e) {
				Intent intent = new Intent(TermActivity.this,TryTEActivity.class);
				intent.putExtra("@lanlalin:is_sign_up_request_key", isSignUpRequest);
				intent.putExtra("@lanlalin:is_demo_required", isDemoRequired);
				intent.putExtra("is_from_download_complete", isComingFromDownloadComplete);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				finishAffinity();
			}
        } else {
			Intent play = new Intent(TermActivity.this, TryTEActivity.class);
			play.putExtra("@lanlalin:is_sign_up_request_key", isSignUpRequest);
			play.putExtra("@lanlalin:is_demo_required", isDemoRequired);
			play.putExtra("is_from_download_complete", isComingFromDownloadComplete);
			startActivity(play);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			finishAffinity();
		}
	}

	/**
	 * Sign up async task
	 */
	private class SignUpTask extends AsyncTask<byte[], Void, SignUpResponse> {

		@Override
		protected void onPreExecute() {
			showProgress(getResources().getString(R.string.signing_up_message));
			super.onPreExecute();
		}

		/**
		 * Skips opening when a common dialog is already up, so two never stack; id 9013 makes its
		 * OK press close the dialog in onPositiveClick.
		 */
		private void errorAlert(String title,String message,Context context) {
            if(!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(context);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(TermActivity.this);
                params.setPositiveBtnText(context.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        private void moveToNextScreen() {
            // A successful sign-up goes on as a sign-up request with the demo flag set.
            moveToFingerPrintScreen(true, true, false);
        }

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(SignUpResponse result) {
			dismissProgress();
			// Status matching ignores case, so "OK" and "ok" both proceed; a null result or an
			// unrecognised status falls through to the generic failure alert.
			if (result != null&&"error".equalsIgnoreCase(result.getStatus())) {
                errorAlert(getResources().getString(R.string.sign_up_fail_message), ErrorHandler.getErrorMessage(result.getCode(),"signup",TermActivity.this),TermActivity.this);
            }else if (result != null&&"ok".equalsIgnoreCase(result.getStatus())) {
                moveToNextScreen();
            }else if (result != null&&"message".equalsIgnoreCase(result.getStatus())) {
                // A "message" status shows the server's error text briefly and then continues as a
                // non-sign-up request without the demo.
                Toast.makeText(TermActivity.this,result.getError(), Toast.LENGTH_LONG).show();
                moveToFingerPrintScreen(false, false, false);
            }
			else {
				String title = getString(R.string.sign_up_fail_heading);
				String message = getString(R.string.sign_up_fail_message);
				Utility.alertDialog(title, message, TermActivity.this, TermActivity.this);
			}
			super.onPostExecute(result);
		}

		@Override
		protected SignUpResponse doInBackground(byte[]... params) {
            // Runs on a worker thread; player and accessibility preferences are reset to fixed
            // starting values before the request is sent.
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:disable_camera_current_state",true);
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:user_type_input",true);
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:mute_current_state",true);
            Utility.saveLongValueInSharedPrefrence(TermActivity.this,"@lanlalin:currently_playing_movie",0L);
            Utility.saveIntValueInSharedPrefrence(TermActivity.this,"@lanlalin:last_currently_shown_advertisment",0);
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:subtitle_switch_key",false);
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:assistive_switch_key",false);
            Utility.saveBooleanValueInSharedPrefrence(TermActivity.this,"@lanlalin:descriptive_switch_key",false);
            // The file path is cleared so the sign-up request goes out without one.
            loginDetail.setFilePath(null);
            return RequestProcessor.getInstance().userSignUpRequest(TermActivity.this, loginDetail);
		}
	}

    private class RequestTermsAndPolicy extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread once loading finishes, replacing the spinner with the terms.
            progressBar.setVisibility(View.GONE);
            htmlWebView.getSettings().setJavaScriptEnabled(true);
            // The listener consumes every long press and long clicks are turned off, so the
            // WebView gets no long-press handling such as text selection.
            htmlWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            htmlWebView.setLongClickable(false);
            htmlWebView.loadData(s, "text/html; charset=utf-8", "UTF-8");
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String html = RequestProcessor.getInstance().getTnc(TermActivity.this);
            // Server HTML is used only when it has more than one character; null, empty or
            // one-character replies fall back to the bundled terms.html.
            if( html != null && html.length() > 1) {
                return html;
            }
            AssetManager assetManager = getBaseContext().getAssets();
            try {
                InputStream buf = assetManager.open("terms.html", AssetManager.ACCESS_BUFFER);
                String s = StreamToString(buf);
                buf.close();
                return s;

            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure null is returned and handed to loadData in onPostExecute.
                return null;
            }
        }
    }
}
