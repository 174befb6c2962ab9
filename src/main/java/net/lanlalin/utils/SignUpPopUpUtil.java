/*
 * Runs a sign-up or phone-verification popup inside a host AlertDialog. The constructor binds
 * views from the inflated layout and shows either the full detail form or a phone-only form,
 * depending on the show flag. It also wires validation listeners through signUpUserForm. Submit
 * validates the fields and opens a confirmation dialog showing the phone; confirming it starts
 * SignUpTask (new account, or a given detail) or SignInTask (phone check for an existing email),
 * and an ok reply slides in the code layout and starts a two-minute call-me countdown. A typed
 * code then goes to VerifyTask, which either hands email, pass and phone to the listener or opens
 * TermActivity. The fields isVerify, signupResponse and code carry state between these steps.
 */
package net.lanlalin.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanlalin.R;
import net.lanlalin.TermActivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.Country;
import net.lanlalin.model.Language;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.model.SubscriptionResponse;
import net.lanlalin.request.RequestProcessor;

/**
 * Serves as the click listener for every button in the popup and its confirmation dialog. It also
 * receives the country and language picker callbacks through the two languageSelected overloads,
 * and the common dialog callbacks through onPositiveClick and onNegativeClick.
 */
public class SignUpPopUpUtil implements View.OnClickListener, CountrySelectListner, CustomUtilDialogListener, LanguageSelectListner {

    /**
     * Minimum length bound shared by passwords and verification codes. Both checks use a strict
     * greater-than, so at least five characters are required.
     */
    private static final int PASS_LENGTH = 4;
    private final int REQUEST_CODE_LOCATION_PERMISSION;
    private AppCompatActivity activity;
    /**
     * Host dialog passed in by the caller. It is dismissed by the cancel button, by back from the
     * form, and after a listener-driven verification succeeds.
     */
    private AlertDialog dialog;
    /**
     * Confirmation dialog built in submitClick. SignUpTask and SignInTask dismiss it in
     * onPreExecute, so those tasks rely on submitClick having created it first.
     */
    private AlertDialog verifyDialog;
    private TextView signUpLabel;
    private TextView callMeLabel;
    private TextView callMeTimer;
    /**
     * True for phone-only mode, where the number layout replaces the detail form and only phone
     * and dialing code are validated.
     */
    private boolean showPhone;
    private EditText verifyEditText;
    private EditText fnEditText;
    private EditText lnEditText;
    private EditText passEditText;
    private EditText rePasswordEditText;
    private EditText emailEditText;
    private EditText contactEditText;
    /**
     * Holds a "+" followed by the dialing code. It is a TextView rather than an input; tapping it
     * opens the country picker through onClick.
     */
    private TextView codeEditText;
    private ImageView passImageView;
    private ImageView rePassImageView;
    private ImageView emailImageView;
    private ImageView contactImageView;
    private TextView passTextView;
    private TextView reTextView;
    private TextView emailTextView;
    private TextView contactTextView;
    private ImageButton backButton;
    private ProgressDialog progressDialog;
    /**
     * The verification-code layout that slides in after a successful sign-up or sign-in step.
     */
    private RelativeLayout slideInLayout;
    /**
     * Whichever form layout the constructor made visible (number or detail). It slides out when
     * verification starts and back in on back.
     */
    private RelativeLayout slideOutLayout;
    private ImageButton cancelButton;
    private Button submitButton;
    /**
     * Server reply saved by moveToVerify. It is null on the SignInTask path. VerifyTask reads it
     * when there is no listener, and moveToTermsScreen reads the user id from it.
     */
    private SignUpResponse signupResponse;
    private Button selectUserPreferredLanguage;
    /**
     * Three-letter code sent as preferred_language: "spa" or "eng" from the locale, or a DBStore
     * lookup after a language is picked.
     */
    private String userPreferredLanguage;
    /**
     * When non-null in phone mode, verification targets the existing account identified by email,
     * and success is reported through listener.verify instead of the terms screen.
     */
    private NumberVerifyListener listener;
    /**
     * Account data used in phone mode when there is no listener. The phone is attached to it
     * before it is sent through SignUpTask.
     */
    private LoginDetail detail;
    private String email;
    private String pass;
    /**
     * Seconds left, shown by the call-me countdown. onTick formats it and then decrements it.
     */
    private int callMeCount = 120;
    private CountDownTimer countDownTimer;
    /**
     * Cached preferred-language names. When it is empty, clicking the language button fetches them
     * through RequestPreferredList before showing the picker.
     */
    private ArrayList<String> languageList = new ArrayList<>();
    /**
     * Chooses what the submit button does: false runs submitClick, true runs verifyClick. It
     * becomes true only when the verify slide-in animation ends, and back sets it false.
     */
    private boolean isVerify = false;
    /**
     * Gates the call-me action. It is set true only in the countdown's onFinish and reset to false
     * when a countdown starts.
     */
    private boolean isEnableCall = false;
    /**
     * Country ISO code used to build the phone-number formatting watcher. It comes from the
     * network, falls back to "us", and is replaced on each country pick.
     */
    private String code;
    /**
     * Kept in a field so languageSelected(Country) can remove the old formatter before adding a
     * new one. Otherwise two formatters would rewrite the same field.
     */
    private PhoneNumberFormattingTextWatcher textWatcher;

    /**
     * Binds all views before signUpUserForm runs, because that method attaches listeners to the
     * bound fields. The contact field must likewise exist before the formatting watcher is added
     * at the end.
     */
    public SignUpPopUpUtil(AppCompatActivity activity, View view, AlertDialog dialog, boolean show, NumberVerifyListener listener, int permissionRequest, String email, String pass, LoginDetail detail) {
        this.activity = activity;
        this.dialog = dialog;
        this.showPhone = show;
        this.listener = listener;
        this.email = email;
        this.pass = pass;
        this.detail = detail;
        this.REQUEST_CODE_LOCATION_PERMISSION = permissionRequest;
        // Loads one Roboto typeface from assets and applies it to every label, input and button
        // below.
        Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Regular.ttf");

        signUpLabel = view.findViewById(R.id.SU_title_textView);
        signUpLabel.setTypeface(tf);

        TextView smsText = view.findViewById(R.id.sms_text);
        smsText.setTypeface(tf);

        TextView resendLabel = view.findViewById(R.id.resend_code);
        resendLabel.setTypeface(tf);
        // Resend and call-me labels act as buttons and route through onClick under their own ids.
        resendLabel.setOnClickListener(this);

        callMeLabel = view.findViewById(R.id.call_me_text);
        callMeLabel.setTypeface(tf);
        callMeLabel.setOnClickListener(this);

        isEnableCall = false;

        callMeTimer = view.findViewById(R.id.call_timer_text);
        callMeTimer.setTypeface(tf);

        isVerify = false;

        cancelButton = view.findViewById(R.id.SU_cancel_button);

        submitButton = view.findViewById(R.id.button_signup);

        verifyEditText = view.findViewById(R.id.SU_verify_code);
        // Phone-only mode hides the detail layout, shows the number layout and relabels the title
        // and submit button. The chosen layout becomes slideOutLayout for the later animations.
        if (show) {
            view.findViewById(R.id.SU_detail_layout).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.SU_number_layout).setVisibility(View.VISIBLE);
            slideOutLayout = view.findViewById(R.id.SU_number_layout);

            signUpLabel.setText(R.string.verify_your_phone_number);

            submitButton.setText(R.string.confirm);
        } else {
            view.findViewById(R.id.SU_detail_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.SU_number_layout).setVisibility(View.INVISIBLE);
            slideOutLayout = view.findViewById(R.id.SU_detail_layout);
        }

        slideInLayout = view.findViewById(R.id.verify_layout);

        // Auto-submits the code once exactly six characters are present. Six passes verifyClick's
        // longer-than-four check, so no button press is needed. Shorter codes can still be sent
        // with the submit button while isVerify is true.
        verifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verifyEditText.length() == 6) {
                    hideKeyboardWithView(verifyEditText);
                    verifyClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fnEditText = view.findViewById(R.id.SU_fn_editText);
        lnEditText = view.findViewById(R.id.SU_ln_editText);
        passEditText = view.findViewById(R.id.SU_pass_editText);
        rePasswordEditText = view.findViewById(R.id.SU_confirm_pass_editText);
        emailEditText = view.findViewById(R.id.SU_email_editText);
        // Each layout has its own contact, icon, message and dialing-code views. These fields
        // point at the set in the visible layout, so every later validation and request reads the
        // visible inputs.
        if (show) {
            contactEditText = view.findViewById(R.id.SU_new_contact_editText);
            contactImageView = view.findViewById(R.id.SU_new_contact_imageView);
            contactTextView = view.findViewById(R.id.SU_new_contact_textView);
            codeEditText = view.findViewById(R.id.SU_new_code_editText);
        } else {
            contactEditText = view.findViewById(R.id.SU_contact_editText);
            contactImageView = view.findViewById(R.id.SU_contact_imageView);
            contactTextView = view.findViewById(R.id.SU_contact_textView);
            codeEditText = view.findViewById(R.id.SU_code_editText);
        }
        passImageView = view.findViewById(R.id.SU_pass_imageView);
        rePassImageView = view.findViewById(R.id.SU_confirm_pass_imageView);
        emailImageView = view.findViewById(R.id.SU_email_imageView);
        passTextView = view.findViewById(R.id.SU_pass_textView);
        reTextView = view.findViewById(R.id.SU_confirm_pass_textView);
        emailTextView = view.findViewById(R.id.SU_email_textView);
        backButton = view.findViewById(R.id.SU_back_button);
        backButton.setOnClickListener(this);
        // Tapping the dialing code opens the country picker. This is handled under both the
        // number-layout and detail-layout ids in onClick.
        codeEditText.setOnClickListener(this);
        // Walks the whole detail subtree once at construction time.
        setupUI(view.findViewById(R.id.SU_user_detail_parent_layout));

        fnEditText.setTypeface(tf);
        verifyEditText.setTypeface(tf);
        lnEditText.setTypeface(tf);
        passEditText.setTypeface(tf);
        rePasswordEditText.setTypeface(tf);
        emailEditText.setTypeface(tf);
        contactEditText.setTypeface(tf);
        codeEditText.setTypeface(tf);
        passTextView.setTypeface(tf);
        reTextView.setTypeface(tf);
        emailTextView.setTypeface(tf);
        contactTextView.setTypeface(tf);

        selectUserPreferredLanguage = view.findViewById(R.id.SU_user_preferred_language);
        selectUserPreferredLanguage.setTypeface(tf);
        selectUserPreferredLanguage.setAllCaps(false);

        // Preloads the language names so the first picker opening can skip a network fetch.
        languageList = DBStore.getInstance(activity).getPreferredLanguages();

        selectUserPreferredLanguage.setOnClickListener(this);

        // A stored locale of "es" preselects Spanish; anything else, including no stored value,
        // preselects English.
        if ("es".equals(Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:current_locale_selected"))) {
            userPreferredLanguage = "spa";
            selectUserPreferredLanguage.setText(activity.getResources().getString(R.string.spanish_text));
        } else {
            userPreferredLanguage = "eng";
            selectUserPreferredLanguage.setText(activity.getResources().getString(R.string.english_text));
        }

        // Must follow the findViewById calls above, since the focus and click listeners it
        // installs dereference those fields.
        signUpUserForm();

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Network ISO country, for example "us". An empty or null value falls back to "us" below.
        code = tm.getNetworkCountryIso();

        try {
            // Only an IOException thrown by Utility.getProperty changes code here, resetting it to
            // "us". A non-empty network code is otherwise kept as is.
            if (code != null && code.length() > 0) {
                Utility.getProperty(getUserCountry(activity), activity);
            } else {
                code = "us";
            }
        } catch (IOException e) {
            code = "us";
        }

        // From Lollipop the formatter is built for the chosen country. Older versions use the
        // no-argument watcher, which formats for the device's default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textWatcher = new PhoneNumberFormattingTextWatcher(code);
        } else {
            textWatcher = new PhoneNumberFormattingTextWatcher();
        }
        contactEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Prefers a two-letter SIM country, then a two-letter network country when the phone is not
     * CDMA, lower-casing either with Locale.US. For example, SIM "US" gives "us". Any other case,
     * or any exception, returns "1" rather than an ISO code.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return "1";
    }

    /**
     * Public entry point for continuing the flow from outside. It does the same as
     * checkPermission.
     */
    public void permissionGranted() {
        verifyNumber();
    }

    @Override
    public void onPositiveClick(int id, String param) {
        // Ids 9000 and 9013 both just close the common dialog. 9013 is the id every task's
        // errorAlert assigns, so dismissing a task error lands here.
        switch (id) {
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9013:
                Utility.dismissCommonUtilDialog(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(int id) {
        // Only id 9013 is handled. The task error dialogs set no negative button text.
        if (id == 9013) {
            Utility.dismissCommonUtilDialog(activity);
        }
    }

    @Override
    public void languageSelected(Country country) {
        codeEditText.setText("+" + country.getPhoneNo());
        code = country.getCode();
        contactEditText.removeTextChangedListener(textWatcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textWatcher = new PhoneNumberFormattingTextWatcher(code);
        } else {
            textWatcher = new PhoneNumberFormattingTextWatcher();
        }
        contactEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void languageSelected(Language language) {
        selectUserPreferredLanguage.setText(language.getLanguage());
        userPreferredLanguage = DBStore.getInstance(activity).getLanguageCode(language.getLanguage());
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every registered view. Network-dependent actions check Wi-Fi and
        // mobile first and show the connection alert instead of proceeding.
        switch (view.getId()) {
            case R.id.SU_code_editText:
            case R.id.SU_new_code_editText:
                // Reads infolatest.properties from the app files directory. A missing file makes
                // FileInputStream throw; the exception is swallowed, prop stays empty, and the
                // finally block still decides whether to open the picker.
                Properties prop = new Properties();
                InputStream input;
                try {
                    File file = new File(activity.getFilesDir().getPath() + "/infolatest.properties");
                    input = new FileInputStream(file);
                    if (file.exists()) {
                        prop.load(input);
                    }
                } catch (Exception e) {
                } finally {
                    // The picker is skipped when the properties hold exactly the keys "us" and
                    // "pr", or a single entry whose value is "1". An empty set of properties, for
                    // example from a missing file, matches neither case, so the picker opens.
                    if ((prop.size() == 2 && prop.containsKey("us") && prop.containsKey("pr")) || (prop.size() == 1 && prop.containsValue("1"))) {

                    } else {
                        // Passes this instance, which implements CountrySelectListner, together
                        // with the current ISO code.
                        CountryCodeSelectHelper helper = new CountryCodeSelectHelper(activity, this, code);
                        try {
                            helper.setAdapter();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case R.id.SU_back_button:
                hideKeyboard();
                backClicked();
                break;
            // isVerify decides the button's meaning: verifyClick sends the typed code, and
            // submitClick validates the form and asks for confirmation.
            case R.id.button_signup:
                if (!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)) {
                    Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading), activity.getResources().getString(R.string.connection_not_found_message), activity, this);
                    break;
                }

                hideKeyboard();
                if (isVerify) {
                    verifyClick();
                } else {
                    submitClick();
                }
                break;
            case R.id.SU_cancel_button:
                hideKeyboard();
                // Cancel closes the host dialog directly, from either the form or the verify step.
                dialog.dismiss();
                break;
            // Edit button of the confirmation dialog: closes it and puts the cursor back in the
            // phone field so the number can be corrected.
            case R.id.edit_btn:
                verifyDialog.dismiss();
                contactEditText.requestFocus();
                showKeyboard();
                break;
            // OK button of the confirmation dialog. After the connection check it proceeds to
            // verifyNumber through checkPermission.
            case R.id.ok_btn:
                if (!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)) {
                    Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading), activity.getResources().getString(R.string.connection_not_found_message), activity, this);
                    break;
                }

                hideKeyboard();
                checkPermission();
                break;
            case R.id.SU_user_preferred_language:
                hideKeyboard();
                hideKeyboardWithView(contactEditText);
                // A cached list opens the picker immediately. An empty list triggers a server
                // fetch only when online, and offline the click does nothing.
                if (languageList.size() > 0) {
                    languageListDialog();
                } else {
                    if (Utility.isMobileConnected(activity) || Utility.isWifiConnected(activity)) {
                        new RequestPreferredList().execute();
                    }
                }
                break;
            case R.id.call_me_text:
                if (!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)) {
                    Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading), activity.getResources().getString(R.string.connection_not_found_message), activity, this);
                    break;
                }

                hideKeyboard();
                // The label accepts clicks at any time, but a call is requested only after the
                // countdown has finished and set isEnableCall.
                if (isEnableCall) {
                    hideKeyboard();
                    new CallUserTask().execute();
                }
                break;
            case R.id.resend_code:
                if (!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)) {
                    Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading), activity.getResources().getString(R.string.connection_not_found_message), activity, this);
                    break;
                }

                hideKeyboard();
                // Unlike call-me, resend is not gated by the countdown.
                new ResendCodeTask().execute();
                break;

        }
    }

    /**
     * Goes straight to verifyNumber. No permission request is made here.
     */
    private void checkPermission() {
        verifyNumber();
    }

    private void languageListDialog() {
        // Hands the current language code to the picker along with this instance as the selection
        // listener.
        PrefLanguageSelectHelper selectHelper = new PrefLanguageSelectHelper(activity, this);
        selectHelper.setAdapter(this.userPreferredLanguage);
    }

    /**
     * Gives every non-EditText view a touch listener that returns false, so the touch is not
     * consumed and normal handling continues. It then recurses into child views. For example, a
     * layout containing a label and an input gets a listener on the layout and the label, but not
     * on the input.
     */
    private void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Installs the per-field validation that runs when focus leaves a field, and clears that
     * field's markers when focus returns. It also registers cancel and submit clicks.
     */
    private void signUpUserForm() {
        cancelButton.setOnClickListener(this);

        fnEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // Focus loss with a non-empty trimmed value shows the ok icon through setError
                // with an empty message. An empty value shows the alert icon and the
                // invalid-first-name message.
                if (!focussed) {
                    // On Focus Lost check field value is null or contain valid value of not
                    if (isNotNull(fnEditText.getText().toString().trim())) {
                        Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_ok);
                        alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                        fnEditText.setError("", alert);
                    } else {
                        Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_alert);
                        alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                        fnEditText.setCompoundDrawables(null, null, alert, null);
                        fnEditText.setError(activity.getString(R.string.invalid_first_name), alert);
                    }
                } else {
                    fnEditText.setError(null);
                    fnEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        lnEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // Same rule as the first name: trimmed text must be non-empty.
                if (!focussed) {
                    // On Focus Lost check field value is null or contain valid value of not
                    if (isNotNull(lnEditText.getText().toString().trim())) {
                        Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_ok);
                        alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                        lnEditText.setError("", alert);
                    } else {
                        Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_alert);
                        alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                        lnEditText.setCompoundDrawables(null, null, alert, null);
                        lnEditText.setError("" + activity.getString(R.string.invalid_last_name), alert);
                    }
                } else {
                    lnEditText.setError(null);
                    lnEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        passEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // The checks run in order, and a later match overwrites what an earlier one
                // showed. For example, an empty password with a filled confirmation first shows
                // the invalid message, then the empty message. A valid password that differs from
                // a non-empty confirmation gets the ok icon plus a mismatch marker on the
                // confirmation field.
                if (!focussed) {
                    if (isValidPassword(passEditText.getText().toString().trim()) && isNotNull(passEditText.getText().toString().trim())) {

                        passTextView.setVisibility(View.GONE);
                        passImageView.setVisibility(View.VISIBLE);
                        passImageView.setImageResource(R.drawable.tf_icon_ok);

                    } else {
                        passTextView.setText(activity.getString(R.string.SU_invalid_password_alert_message));
                        passTextView.setTextColor(Color.RED);
                        passTextView.setVisibility(View.VISIBLE);
                        passImageView.setImageResource(R.drawable.tf_icon_alert);
                        passImageView.setVisibility(View.VISIBLE);

                        reTextView.setVisibility(View.GONE);
                        rePassImageView.setVisibility(View.GONE);
                    }

                    if (!isNotNull(passEditText.getText().toString().trim()) && isNotNull(rePasswordEditText.getText().toString().trim())) {
                        reTextView.setVisibility(View.GONE);
                        rePassImageView.setVisibility(View.GONE);
                        passTextView.setVisibility(View.VISIBLE);
                        passTextView.setText(activity.getString(R.string.SU_empty_password_alert_message));
                        passTextView.setTextColor(Color.RED);
                        passImageView.setVisibility(View.VISIBLE);
                        passImageView.setImageResource(R.drawable.tf_icon_alert);
                    }

                    if (isNotNull(passEditText.getText().toString().trim()) && isNotNull(rePasswordEditText.getText().toString().trim())) {
                        if (isValidPassword(passEditText.getText().toString().trim()) && !rePasswordEditText.getText().toString().trim().equals(passEditText.getText().toString().trim())) {
                            reTextView.setVisibility(View.VISIBLE);
                            reTextView.setText(activity.getString(R.string.SU_mismatch_password_alert_message));
                            reTextView.setTextColor(Color.RED);
                            rePassImageView.setVisibility(View.VISIBLE);
                            rePassImageView.setImageResource(R.drawable.tf_icon_alert);

                        }
                    }
                }
                // On focus the password markers are hidden, and a text watcher is added. On each
                // text change the watcher installs the space-rejecting filter, and after each
                // change it hides the markers again.
                if (focussed) {
                    passTextView.setVisibility(View.GONE);
                    passImageView.setVisibility(View.GONE);

                    passEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // If any inserted character is a space, the whole inserted range is
                            // replaced by "" and the space warning is shown. Returning null keeps
                            // the input unchanged. For example, pasting "ab c" inserts nothing.
                            InputFilter filter = new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    for (int i = start; i < end; i++) {
                                        if (Character.isSpaceChar(source.charAt(i))) {
                                            passTextView.setVisibility(View.VISIBLE);
                                            passTextView.setText(activity.getString(R.string.SU_space_allowance_alert_message));
                                            passTextView.setTextColor(Color.RED);
                                            passImageView.setVisibility(View.VISIBLE);
                                            passImageView.setImageResource(R.drawable.tf_icon_alert);
                                            return "";
                                        }
                                    }
                                    return null;
                                }
                            };
                            // setFilters replaces the field's filter array, so this filter becomes
                            // the only one on the password field.
                            passEditText.setFilters(new InputFilter[]{filter});
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            passTextView.setVisibility(View.GONE);
                            passImageView.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
        rePasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // Repeats the password checks when the confirmation field loses focus. It then
                // adds one more case: a blank confirmation with a valid password shows the
                // blank-field message. For example, password "secret1" with an empty confirmation
                // ends with that message.
                if (!focussed) {
                    if (isValidPassword(passEditText.getText().toString().trim()) && isNotNull(passEditText.getText().toString().trim())) {

                        reTextView.setVisibility(View.GONE);
                        rePassImageView.setImageResource(R.drawable.tf_icon_ok);
                        rePassImageView.setVisibility(View.VISIBLE);
                    } else {
                        passTextView.setText(activity.getString(R.string.SU_invalid_password_alert_message));
                        passTextView.setTextColor(Color.RED);
                        passTextView.setVisibility(View.VISIBLE);
                        passImageView.setImageResource(R.drawable.tf_icon_alert);
                        passImageView.setVisibility(View.VISIBLE);

                        reTextView.setVisibility(View.GONE);
                        rePassImageView.setVisibility(View.GONE);
                    }

                    if (!isNotNull(passEditText.getText().toString().trim()) && isNotNull(rePasswordEditText.getText().toString().trim())) {
                        reTextView.setVisibility(View.GONE);
                        rePassImageView.setVisibility(View.GONE);
                        passTextView.setVisibility(View.VISIBLE);
                        passTextView.setText(activity.getString(R.string.SU_empty_password_alert_message));
                        passTextView.setTextColor(Color.RED);
                        passImageView.setVisibility(View.VISIBLE);
                        passImageView.setImageResource(R.drawable.tf_icon_alert);
                    }

                    if (isNotNull(passEditText.getText().toString().trim()) && isNotNull(rePasswordEditText.getText().toString().trim())) {
                        if (isValidPassword(passEditText.getText().toString().trim()) && !passEditText.getText().toString().trim().equals(rePasswordEditText.getText().toString().trim())) {
                            reTextView.setVisibility(View.VISIBLE);
                            reTextView.setText(activity.getString(R.string.SU_mismatch_password_alert_message));
                            reTextView.setTextColor(Color.RED);
                            rePassImageView.setVisibility(View.VISIBLE);
                            rePassImageView.setImageResource(R.drawable.tf_icon_alert);

                        }
                    }

                    if (rePasswordEditText.getText().toString().trim().length() == 0 && isValidPassword(passEditText.getText().toString().trim())) {
                        reTextView.setVisibility(View.VISIBLE);
                        reTextView.setText(activity.getString(R.string.SU_password_blank_field_alert_message));
                        reTextView.setTextColor(Color.RED);
                        rePassImageView.setVisibility(View.VISIBLE);
                        rePassImageView.setImageResource(R.drawable.tf_icon_alert);

                    }
                }


                if (focussed) {
                    reTextView.setVisibility(View.GONE);
                    rePassImageView.setVisibility(View.GONE);
                    // The same space-rejecting filter as the password, but installed directly on
                    // focus gain and reporting through the confirmation field's message view.
                    InputFilter filter = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (Character.isSpaceChar(source.charAt(i))) {
                                    reTextView.setVisibility(View.VISIBLE);
                                    reTextView.setText(activity.getString(R.string.SU_space_allowance_alert_message));
                                    reTextView.setTextColor(Color.RED);
                                    rePassImageView.setVisibility(View.VISIBLE);
                                    rePassImageView.setImageResource(R.drawable.tf_icon_alert);
                                    return "";
                                }
                            }
                            return null;
                        }
                    };
                    rePasswordEditText.setFilters(new InputFilter[]{filter});

                }
            }
        });
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // Focus loss runs the email regex on the trimmed text. Failure shows the alert
                // icon and the invalid-email message, and success shows only the ok icon.
                if (!focussed) {
                    if (isValidEmail(emailEditText.getText().toString().trim()) && isNotNull(emailEditText.getText().toString().trim())) {
                        emailImageView.setImageResource(R.drawable.tf_icon_ok);
                        emailImageView.setVisibility(View.VISIBLE);
                    } else {
                        emailImageView.setVisibility(View.VISIBLE);
                        emailImageView.setImageResource(R.drawable.tf_icon_alert);
                        emailTextView.setText(activity.getString(R.string.SU_invalid_email_alert_message));
                        emailTextView.setTextColor(Color.RED);
                        emailTextView.setVisibility(View.VISIBLE);
                    }
                }
                if (focussed) {
                    emailTextView.setVisibility(View.GONE);
                    emailImageView.setVisibility(View.GONE);
                }
            }
        });
        contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                if (!focussed) {

                    // A number passes only when it is non-empty, matches Patterns.PHONE and has
                    // exactly ten digits once formatting is stripped. For example, "(555)
                    // 123-4567" becomes "5551234567", which is ten digits and passes; "555-1234"
                    // has seven and fails.
                    if ((isNotNull(contactEditText.getText().toString()) && isValidPhoneNumber(contactEditText.getText().toString().trim()) && removeFormat(contactEditText.getText().toString()).length() == 10)) {
                        contactImageView.setImageResource(R.drawable.tf_icon_ok);
                        contactImageView.setVisibility(View.VISIBLE);
                    } else {
                        contactTextView.setText(activity.getString(R.string.SU_invalid_contact_alert_message));
                        contactTextView.setTextColor(Color.RED);
                        contactTextView.setVisibility(View.VISIBLE);
                        contactImageView.setVisibility(View.VISIBLE);
                        contactImageView.setImageResource(R.drawable.tf_icon_alert);

                    }
                }

                if (focussed) {
                    contactTextView.setVisibility(View.GONE);
                    contactImageView.setVisibility(View.GONE);
                }
            }
        });
        submitButton.setOnClickListener(this);
    }

    /**
     * Keeps only ASCII digits, so "(555) 123-4567" becomes "5551234567". It is used for digit
     * counts, not for the value sent to the server.
     */
    private String removeFormat(String content) {
        return content.replaceAll("[^0-9]", "");
    }

    private void verifyClick() {
        String verificationCode = verifyEditText.getText().toString().trim();

        // Codes of four or fewer trimmed characters are silently ignored. Longer ones hide the
        // keyboard and start VerifyTask with the code.
        if (verificationCode != null && verificationCode.length() > PASS_LENGTH) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(verifyEditText.getWindowToken(), 0);

            new VerifyTask().execute(verificationCode);
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields are marked
     * at once. Phone-only mode checks only phone and dialing code; the form mode checks every
     * field.
     */
    private void submitClick() {
        boolean isValid = true;

        if (showPhone) {
            if (isNotNull(contactEditText.getText().toString()) && isValidPhoneNumber(contactEditText.getText().toString().trim()) && removeFormat(contactEditText.getText().toString()).length() == 10) {
            } else {
                isValid = false;
                contactTextView.setVisibility(View.VISIBLE);
                contactTextView.setText(activity.getString(R.string.SU_invalid_contact_alert_message));
                contactTextView.setTextColor(Color.RED);
                contactImageView.setVisibility(View.VISIBLE);
                contactImageView.setImageResource(R.drawable.tf_icon_alert);
            }
            // The dialing-code text must be longer than one character, so a bare "+" with no
            // digits fails. Its failure is reported on the contact field's message.
            if (isNotNull(codeEditText.getText().toString()) && codeEditText.getText().toString().length() > 1) {
            } else {
                isValid = false;
                contactTextView.setVisibility(View.VISIBLE);
                contactTextView.setText(activity.getString(R.string.SU_invalid_contact_alert_message));
                contactTextView.setTextColor(Color.RED);
                contactImageView.setVisibility(View.VISIBLE);
                contactImageView.setImageResource(R.drawable.tf_icon_alert);
            }
        } else {
            if (passEditText.getText().toString().trim().length() != 0 && isValidPassword(passEditText.getText().toString().trim())) {
            } else {
                isValid = false;
                passTextView.setVisibility(View.VISIBLE);
                passTextView.setText(activity.getString(R.string.SU_invalid_password_alert_message));
                passTextView.setTextColor(Color.RED);
                passImageView.setVisibility(View.VISIBLE);
                passImageView.setImageResource(R.drawable.tf_icon_alert);
            }
            // The mismatch check applies only when both fields are non-empty and the password is
            // long enough. Shorter passwords were already flagged above.
            if (isNotNull(passEditText.getText().toString().trim()) && isNotNull(rePasswordEditText.getText().toString().trim())) {
                if (isValidPassword(passEditText.getText().toString().trim()) && !passEditText.getText().toString().trim().equals(rePasswordEditText.getText().toString().trim())) {
                    isValid = false;
                    reTextView.setVisibility(View.VISIBLE);
                    reTextView.setText(activity.getString(R.string.SU_mismatch_password_alert_message));
                    reTextView.setTextColor(Color.RED);
                    rePassImageView.setVisibility(View.VISIBLE);
                    rePassImageView.setImageResource(R.drawable.tf_icon_alert);
                }
            }

            // Emptiness is tested on trimmed text, but the regex receives the untrimmed text. An
            // address with surrounding spaces therefore fails the check.
            if (!(emailEditText.getText().toString().trim().length() == 0) && isValidEmail(emailEditText.getText().toString())) {
            } else {
                isValid = false;
                emailTextView.setVisibility(View.VISIBLE);
                emailTextView.setText(activity.getString(R.string.SU_invalid_email_alert_message));
                emailTextView.setTextColor(Color.RED);
                emailImageView.setVisibility(View.VISIBLE);
                emailImageView.setImageResource(R.drawable.tf_icon_alert);
            }

            if (isNotNull(contactEditText.getText().toString()) &&
                    isValidPhoneNumber(contactEditText.getText().toString().trim()) &&
                    removeFormat(contactEditText.getText().toString()).length() == 10) {
            } else {
                isValid = false;
                contactTextView.setVisibility(View.VISIBLE);
                contactTextView.setText(activity.getString(R.string.SU_invalid_contact_alert_message));
                contactTextView.setTextColor(Color.RED);
                contactImageView.setVisibility(View.VISIBLE);
                contactImageView.setImageResource(R.drawable.tf_icon_alert);
            }
            if (isNotNull(codeEditText.getText().toString()) && codeEditText.getText().toString().length() > 1) {
            } else {
                isValid = false;
                contactTextView.setVisibility(View.VISIBLE);
                contactTextView.setText(activity.getString(R.string.SU_invalid_contact_alert_message));
                contactTextView.setTextColor(Color.RED);
                contactImageView.setVisibility(View.VISIBLE);
                contactImageView.setImageResource(R.drawable.tf_icon_alert);
            }

            if (isNotNull(fnEditText.getText().toString().trim())) {
            } else {
                isValid = false;
                Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_alert);
                alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                fnEditText.setCompoundDrawables(null, null, alert, null);
                fnEditText.setError(activity.getString(R.string.invalid_first_name), alert);
            }

            if (isNotNull(lnEditText.getText().toString().trim())) {
            } else {
                isValid = false;
                Drawable alert = ContextCompat.getDrawable(activity, R.drawable.tf_icon_alert);
                alert.setBounds(0, 0, alert.getIntrinsicWidth(), alert.getIntrinsicHeight());
                lnEditText.setCompoundDrawables(null, null, alert, null);
                lnEditText.setError("" + activity.getString(R.string.invalid_last_name), alert);
            }
        }

        // On success a fresh confirmation dialog replaces verifyDialog and shows the dialing code,
        // a space and the number. Its edit and ok buttons come back to onClick.
        if (isValid) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.verify_number_warning, null);
            dialogBuilder.setView(dialogView);

            dialogView.findViewById(R.id.edit_btn).setOnClickListener(this);
            dialogView.findViewById(R.id.ok_btn).setOnClickListener(this);

            TextView label = dialogView.findViewById(R.id.phone_text);

            label.setText(codeEditText.getText().toString() + " " + contactEditText.getText().toString());

            verifyDialog = dialogBuilder.create();

            verifyDialog.show();
        }
    }

    /**
     * Builds the registration payload from the current field values. The email is used as both
     * username and email. The mobile is the dialing code and number joined without a space, for
     * example "+1" and "(555) 123-4567" give "+1(555) 123-4567". It is called again by
     * moveToTermsScreen, so it reflects the fields at that moment.
     */
    private LoginDetail getSignUpData() {
        LoginDetail loginDetail = new LoginDetail();

        loginDetail.setUser_pass(passEditText.getText().toString().trim());
        loginDetail.setFirst_name(fnEditText.getText().toString().trim());
        loginDetail.setLast_name(lnEditText.getText().toString().trim());
        loginDetail.setUsername(emailEditText.getText().toString().trim());
        loginDetail.setEmail(emailEditText.getText().toString().trim());
        loginDetail.setTe_user_mobile(codeEditText.getText().toString().trim() + contactEditText.getText().toString().trim());
        loginDetail.setAuth_type("native");
        loginDetail.setDevice_id(Utility.getDeviceID(activity));
        loginDetail.setPreferred_language(this.userPreferredLanguage);

        return loginDetail;
    }

    /**
     * Non-cancelable progress dialog stored in a field so dismissProgress can close it. Any
     * exception while showing it is ignored.
     */
    private void initializeAndShowProgress(String message) {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void dismissProgress() {
        try {
            // Clearing the field after dismissing makes repeated calls, one from each finishing
            // task, harmless.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True for anything Double.parseDouble accepts, including "1e3" and "NaN". A null argument
     * throws NullPointerException, which this catch does not handle.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void verifyNumber() {
        // Phone mode with a listener checks the number against the existing email through
        // SignInTask. Phone mode with a detail attaches the joined phone to that detail and
        // registers it. Phone mode with neither starts no task. Form mode registers freshly
        // collected form data.
        if (showPhone) {
            if (listener != null) {
                new SignInTask().execute();
            } else if (detail != null) {
                detail.setTe_user_mobile(codeEditText.getText().toString().trim() + contactEditText.getText().toString().trim());
                new SignUpTask().execute(detail);
            }
        } else {
            new SignUpTask().execute(getSignUpData());
        }
    }

    private void startCallTimer() {
        // Disables call-me, then counts down 119 seconds in one-second steps. The label starts at
        // "02:00" and is then driven by callMeCount rather than millisUntilFinished.
        isEnableCall = false;
        callMeTimer.setText("02:00");

        countDownTimer = new CountDownTimer(119 * 1000, 1000) {
            int min = 2;
            int seconds = 0;

            @Override
            public void onTick(long millisUntilFinished) {

                if (callMeCount > 0) {
                    // The minutes digit gets a fixed "0" prefix and the seconds are zero-padded.
                    // For example, 120 gives "02:00" and 75 gives "01:15".
                    callMeTimer.setText("0" + callMeCount / 60 + ":" + String.format(Locale.US, "%02d", callMeCount % 60));
                    callMeCount--;
                }
            }

            @Override
            public void onFinish() {
                // After the countdown, call-me becomes active, the timer hides and the label turns
                // red to show it can be tapped.
                isEnableCall = true;
                callMeTimer.setVisibility(View.INVISIBLE);
                callMeLabel.setTextColor(ContextCompat.getColor(activity, R.color.dialog_red));
            }
        }.start();
    }

    /**
     * Saves the response, then slides the form out and the code layout in. Labels, the back
     * button, isVerify and the countdown change only when the slide-in ends. A submit click during
     * the animation therefore still runs submitClick.
     */
    private void moveToVerify(SignUpResponse response) {
        this.signupResponse = response;
        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.left_slide_out);
        // Hidden until its slide-in starts, where onAnimationStart shows both layouts for the
        // duration of the transition.
        slideInLayout.setVisibility(View.INVISIBLE);

        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.right_slide_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideInLayout.setVisibility(View.VISIBLE);
                slideOutLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideInLayout.setVisibility(View.VISIBLE);
                slideOutLayout.setVisibility(View.INVISIBLE);
                // The title becomes the verify text followed by the dialing code and number as
                // typed, with formatting.
                signUpLabel.setText(activity.getString(R.string.verify_text) + " " + codeEditText.getText().toString() + " " + contactEditText.getText().toString());
                submitButton.setText(activity.getString(R.string.verify_text));
                backButton.setVisibility(View.VISIBLE);
                isVerify = true;

                startCallTimer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutLayout.startAnimation(slideOut);
        slideInLayout.startAnimation(slideIn);
    }

    /**
     * From the verify step it reverses the slide and restores the title and button text for the
     * current mode, then clears isVerify. From the form it closes the host dialog.
     */
    public void backClicked() {
        if (slideInLayout.getVisibility() == View.VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.left_slide_in);

            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.right_slide_out);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    slideInLayout.setVisibility(View.VISIBLE);
                    slideOutLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    slideInLayout.setVisibility(View.INVISIBLE);
                    slideOutLayout.setVisibility(View.VISIBLE);

                    // Restores the texts the constructor set for the same mode: phone-only labels,
                    // or the sign-up title and button.
                    if (showPhone) {
                        signUpLabel.setText(R.string.verify_your_phone_number);
                        submitButton.setText(R.string.confirm);
                    } else {
                        signUpLabel.setText(activity.getResources().getString(R.string.SU_title_text));
                        submitButton.setText(activity.getResources().getString(R.string.sign_up_text));
                    }
                    backButton.setVisibility(View.GONE);
                    isVerify = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            slideOutLayout.startAnimation(slideOut);
            slideInLayout.startAnimation(slideIn);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Chooses what to send to the terms screen. Phone mode with a listener never reaches a
     * payload, so nothing starts. Phone mode without one uses the supplied detail, and form mode
     * rebuilds data from the fields. City, state and country are cleared, and the user id comes
     * from signupResponse, which SignUpTask set on both of these paths.
     */
    private void moveToTermsScreen() {
        LoginDetail loginDetail = null;
        if (showPhone) {
            if (listener == null) {
                loginDetail = detail;
            }
        } else {
            loginDetail = getSignUpData();
        }
        if (loginDetail != null) {
            loginDetail.setCity(null);
            loginDetail.setState(null);
            loginDetail.setCountry(null);
            loginDetail.setId(signupResponse.getUser_id());
            Intent intent = new Intent(activity, TermActivity.class);
            // The terms screen reads the payload under this key, so the key must match on both
            // sides.
            intent.putExtra("lanlaLin:sign_up_data_key", loginDetail);
            activity.startActivity(intent);
        }
    }

    // validate your email address
    private boolean isValidEmail(String email) {
        String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern emailPat = Pattern.compile(emailRegex);
        Matcher matcher = emailPat.matcher(email);
        return matcher.matches();
    }

    // check null or empty string
    private boolean isNotNull(String txt) {
        // Only null and zero length count as empty. Callers trim first where whitespace-only input
        // should count as empty, for example "  " trimmed becomes "".
        return txt != null && txt.length() >= 1 ? true : false;
    }

    // validate password
    private boolean isValidPassword(String pass) {
        // Length greater than four: "abcd" fails and "abcde" passes. A null argument would throw.
        return pass.length() > PASS_LENGTH;
    }

    private boolean isValidPhoneNumber(String phone) {
        // Patterns.PHONE accepts many layouts and lengths. The exact ten-digit rule is applied
        // separately through removeFormat.
        return Patterns.PHONE.matcher(phone).matches();
    }

    private void hideKeyboard() {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of a newly created View. Field-specific hiding goes through
            // hideKeyboardWithView instead.
            inputMethodManager.hideSoftInputFromWindow(new View(activity).getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("SIGNUP", "Error+" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void hideKeyboardWithView(View view) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard attached to the given view's window. Any exception is ignored.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    private void showKeyboard() {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard with SHOW_FORCED, used after the edit button refocuses the
            // phone field.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches preferred languages as Properties in the background while a loading dialog is shown,
     * then opens the picker.
     */
    private class RequestPreferredList extends AsyncTask<Void, Void, Properties> {

        @Override
        protected void onPreExecute() {
            initializeAndShowProgress(activity.getResources().getString(R.string.loading_message));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Properties properties) {
            // The cache is replaced with the property values only; the keys are dropped, and their
            // order follows the property-name set. A null result leaves an empty list, and the
            // picker still opens.
            languageList = new ArrayList<>();
            dismissProgress();
            if (properties != null) {
                Set<String> propertiesSet = properties.stringPropertyNames();
                for (String key : propertiesSet) {
                    languageList.add(properties.getProperty(key));
                }
            }
            languageListDialog();
            super.onPostExecute(properties);
        }

        @Override
        protected Properties doInBackground(Void... voids) {
            return RequestProcessor.getInstance().getPreferedLanguage(activity);
        }

    }

    /**
     * Registers the account in the background and routes the reply by status. "error" shows a
     * mapped error message, "ok" stores a flag and moves to verification, "message" toasts the
     * server text, and null or any other status shows the generic failure alert.
     */
    private class SignUpTask extends AsyncTask<LoginDetail, Void, SignUpResponse> {

        @Override
        protected void onPreExecute() {
            // Closes the confirmation dialog, which submitClick must have created before this task
            // is started.
            verifyDialog.dismiss();
            initializeAndShowProgress(activity.getResources().getString(R.string.signing_up_message));
            super.onPreExecute();
        }

        /**
         * Opens the shared dialog only if none is showing, so repeated failures do not stack
         * dialogs. Id 9013 makes onPositiveClick dismiss it, and the null negative text leaves
         * only the OK button.
         */
        private void errorAlert(String title, String message, Context activity) {
            if (!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(activity);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(SignUpPopUpUtil.this);
                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        @Override
        protected void onPostExecute(SignUpResponse response) {
            dismissProgress();
            if (response != null && "error".equalsIgnoreCase(response.getStatus())) {
                // ErrorHandler turns the server's error code into a sign-up message.
                errorAlert(activity.getResources().getString(R.string.sign_up_fail_heading),
                        ErrorHandler.getErrorMessage(response.getCode(), "signup", activity), activity);
            } else if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
                Utility.saveIntValueInSharedPrefrence(activity, "@lanlalin:is_logs_send_enable", 1);
                // The response, including its user id, is kept for VerifyTask and the terms
                // screen.
                moveToVerify(response);
            } else if (response != null && "message".equalsIgnoreCase(response.getStatus())) {
                Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show();
            } else {
                Utility.alertDialog(activity.getString(R.string.sign_up_fail_heading), activity.getString(R.string.sign_up_fail_message), activity, SignUpPopUpUtil.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected SignUpResponse doInBackground(LoginDetail... data) {
            return RequestProcessor.getInstance().userRegisterRequest(activity, data[0]);
        }
    }

    /**
     * Sends the typed code. On ok, the listener path reports email, pass and the spaced phone,
     * then closes the host dialog; otherwise it continues to the terms screen. Other statuses are
     * handled as in SignUpTask.
     */
    private class VerifyTask extends AsyncTask<String, Void, SubscriptionResponse> {

        @Override
        protected void onPreExecute() {
            initializeAndShowProgress(activity.getResources().getString(R.string.signing_up_message));
            super.onPreExecute();
        }

        private void errorAlert(String title, String message, Context activity) {
            if (!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(activity);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(SignUpPopUpUtil.this);
                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        @Override
        protected void onPostExecute(SubscriptionResponse response) {
            dismissProgress();
            if (response != null && "error".equalsIgnoreCase(response.getStatus())) {

                errorAlert(activity.getResources().getString(R.string.sign_up_fail_heading),
                        ErrorHandler.getErrorMessage(response.getCode(), "signup", activity), activity);
            } else if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
                if (showPhone && listener != null) {
                    // The listener receives the dialing code and number separated by a space,
                    // unlike the joined form sent to the server.
                    String phone = codeEditText.getText().toString() + " " + contactEditText.getText().toString();
                    listener.verify(email, pass, phone);
                    dialog.dismiss();
                } else {
                    moveToTermsScreen();
                }
            } else if (response != null && "message".equalsIgnoreCase(response.getStatus())) {
                Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show();
            } else {
                Utility.alertDialog(activity.getString(R.string.sign_up_fail_heading), activity.getString(R.string.sign_up_fail_message), activity, SignUpPopUpUtil.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected SubscriptionResponse doInBackground(String... data) {
            // The listener path verifies by email, because SignInTask left signupResponse null.
            // The other paths verify against the saved registration reply.
            if (showPhone && listener != null) {
                return RequestProcessor.getInstance().verifyUser(activity, email, data[0]);
            } else {
                return RequestProcessor.getInstance().verifyUser(activity, signupResponse, data[0]);
            }
        }
    }

    /**
     * Asks the server to send a code for the existing email and the entered phone. On ok it moves
     * to verification without a registration response.
     */
    private class SignInTask extends AsyncTask<String, Void, SubscriptionResponse> {

        String phone;

        @Override
        protected void onPreExecute() {
            verifyDialog.dismiss();
            initializeAndShowProgress(activity.getResources().getString(R.string.signing_up_message));
            // The phone is read from the views in onPreExecute, on the UI thread, so
            // doInBackground works only with the captured string.
            phone = codeEditText.getText().toString().trim() + contactEditText.getText().toString().trim();
            super.onPreExecute();
        }

        private void errorAlert(String title, String message, Context activity) {
            if (!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(activity);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(SignUpPopUpUtil.this);
                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        @Override
        protected void onPostExecute(SubscriptionResponse response) {
            dismissProgress();
            if (response != null && "error".equalsIgnoreCase(response.getStatus())) {
                errorAlert(activity.getResources().getString(R.string.sign_up_fail_message),
                        ErrorHandler.getErrorMessage(response.getCode(), "signup", activity), activity);
            } else if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
                moveToVerify(null);
            } else if (response != null && "message".equalsIgnoreCase(response.getStatus())) {
                Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show();
            } else {
                Utility.alertDialog(activity.getString(R.string.sign_up_fail_heading), activity.getString(R.string.sign_up_fail_message), activity, SignUpPopUpUtil.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected SubscriptionResponse doInBackground(String... data) {
            return RequestProcessor.getInstance().validateSignin(activity, email, phone);
        }
    }

    /**
     * Requests a new code for the current phone, with the email chosen by mode: the constructor
     * email with a listener, the detail's email without one, or the form's email field. An ok
     * reply shows nothing.
     */
    private class ResendCodeTask extends AsyncTask<String, Void, SubscriptionResponse> {

        String phone, content;

        @Override
        protected void onPreExecute() {
            initializeAndShowProgress(activity.getResources().getString(R.string.signing_up_message));
            phone = codeEditText.getText().toString().trim() + contactEditText.getText().toString().trim();
            content = emailEditText.getText().toString().trim();
            super.onPreExecute();
        }

        private void errorAlert(String title, String message, Context activity) {
            if (!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(activity);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(SignUpPopUpUtil.this);
                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        @Override
        protected void onPostExecute(SubscriptionResponse response) {
            dismissProgress();
            if (response != null && "error".equalsIgnoreCase(response.getStatus())) {
                errorAlert(activity.getResources().getString(R.string.sign_up_fail_heading),
                        ErrorHandler.getErrorMessage(response.getCode(), "signup", activity), activity);
            } else if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
            } else if (response != null && "message".equalsIgnoreCase(response.getStatus())) {
                Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show();
            } else {
                Utility.alertDialog(activity.getString(R.string.sign_up_fail_heading), activity.getString(R.string.sign_up_fail_message), activity, SignUpPopUpUtil.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected SubscriptionResponse doInBackground(String... data) {
            if (showPhone) {
                if (listener != null) {
                    return RequestProcessor.getInstance().validateSignin(activity, email, phone);
                } else if (detail != null) {
                    return RequestProcessor.getInstance().validateSignin(activity, detail.getEmail(), phone);
                }
                // Phone mode with neither a listener nor a detail sends no request. The null
                // result leads to the generic failure alert.
                return null;
            } else {
                return RequestProcessor.getInstance().validateSignin(activity, content, phone);
            }
        }
    }

    /**
     * Requests a phone call for the account after the countdown. The email follows the same rule
     * as ResendCodeTask, and only the email is passed to callUser.
     */
    private class CallUserTask extends AsyncTask<String, Void, SubscriptionResponse> {

        String phone, content;

        @Override
        protected void onPreExecute() {
            initializeAndShowProgress(activity.getResources().getString(R.string.signing_up_message));
            phone = codeEditText.getText().toString().trim() + contactEditText.getText().toString().trim();
            content = emailEditText.getText().toString().trim();
            super.onPreExecute();
        }

        private void errorAlert(String title, String message, Context activity) {
            if (!Utility.isCommonUtilDialogShowing()) {
                CommonUtilDialogParams params = new CommonUtilDialogParams();
                params.setContext(activity);
                params.setTitle(title);
                params.setMessage(message);
                params.setListener(SignUpPopUpUtil.this);
                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                params.setNegativeBtnText(null);
                params.setId(9013);
                Utility.openCommonUtilDialog(params);
            }
        }

        @Override
        protected void onPostExecute(SubscriptionResponse response) {
            dismissProgress();
            if (response != null && "error".equalsIgnoreCase(response.getStatus())) {
                errorAlert(activity.getResources().getString(R.string.sign_up_fail_heading),
                        ErrorHandler.getErrorMessage(response.getCode(), "signup", activity), activity);
            } else if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
            } else if (response != null && "message".equalsIgnoreCase(response.getStatus())) {
                Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show();
            } else {
                Utility.alertDialog(activity.getString(R.string.sign_up_fail_heading), activity.getString(R.string.sign_up_fail_message), activity, SignUpPopUpUtil.this);
            }
            super.onPostExecute(response);
        }

        @Override
        protected SubscriptionResponse doInBackground(String... data) {
            if (showPhone) {
                if (listener != null) {
                    return RequestProcessor.getInstance().callUser(activity, email);
                } else if (detail != null) {
                    return RequestProcessor.getInstance().callUser(activity, detail.getEmail());
                }
                // Phone mode with neither a listener nor a detail returns null, which ends in the
                // generic failure alert.
                return null;
            } else {
                return RequestProcessor.getInstance().callUser(activity, content);
            }
        }
    }
}
