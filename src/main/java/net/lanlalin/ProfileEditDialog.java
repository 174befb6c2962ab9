/*
 * Lets a signed-in user view and edit their stored profile, send it to the server, toggle
 * log-sharing consent and delete the account. onCreate binds the views, and initProfileData copies
 * the locally stored login detail into them. The language picker, the location screen and the
 * number-verification popup write their results back into the same fields. updateProfile validates
 * those fields, builds the shared userProfile and hands it to RequestUpdateProfile, whose result
 * handler either saves the profile locally or branches on the server's error code, including a
 * number-verification popup built by showSignUp. Account deletion goes through a confirmation
 * dialog, then RequestDeleteProfile, then performLogoutSteps, which clears local data and opens a
 * login screen.
 */
package net.lanlalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.Language;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.UpdateProfileResponse;
import net.lanlalin.model.UserProfile;
import net.lanlalin.network.RestClient;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.FetchDownloadService;
import net.lanlalin.utils.LanguageSelectListner;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.NumberVerifyListener;
import net.lanlalin.utils.PrefLanguageSelectHelper;
import net.lanlalin.utils.SignUpPopUpUtil;
import net.lanlalin.utils.Utility;
import net.lanlalin.view.USPhoneNumberFormatter;

/**
 * Implements five listener interfaces so that views, the consent switch, the shared util dialogs,
 * the language picker and the number-verification popup all call back into this one activity
 * instance, which then dispatches on view id or dialog id.
 */
public class ProfileEditDialog extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,CustomUtilDialogListener,LanguageSelectListner, NumberVerifyListener {

    private TextView preferredLanguageText,stateNameText, cityNameText, countryNameText;
    private ImageView blurBackground, darkOverlay;
    /**
     * Language code of the profile, set from the login detail and again on each picker selection;
     * it is passed to the picker when it opens, while updateProfile derives its own code from the
     * displayed language text instead.
     */
    private String languageKey;
    /**
     * progress belongs to the profile update request and is null whenever no update dialog is
     * shown; sendLogToogleDialog is the separate dialog raised by the consent switch.
     */
    private ProgressDialog progress,sendLogToogleDialog;
    private LinearLayout firstNameLayout,lastNameLayout, userContactLayout;

    private EditText firstNameText, LastNameText, EmailIdText,locationDetailsText,userPhoneNumber;
    /**
     * Read from the local database in initProfileData and may be null; later read for the email
     * shown in the verification popup and for the id sent in the delete request.
     */
    private LoginDetail userDetail;


    private SwitchCompat sendLogSwitch;
    private DisplayImageOptions options;
    private ImageView uploadImage;
    private boolean isUserLogEnable = false;
    /**
     * Map from movie id to a list of longs, filled only while deleteDownloadingMovie runs and set
     * back to null afterwards.
     */
    private HashMap<Long, ArrayList<Long>> downloadStatus;
    /**
     * Built by the last valid updateProfile call; the update task sends it and, on success, writes
     * it to the database and may return it to the caller.
     */
    private UserProfile userProfile;
    private CardView deleteAccountBtn;


    /**
     * Kept after the number-verification popup is shown so the back key and the SMS permission
     * result can be forwarded to it.
     */
    private SignUpPopUpUtil util;
    /**
     * REQUEST_CODE_SMS_PERMISSION is handed to the popup helper and matched in
     * onRequestPermissionsResult; REQUEST_CODE_SELECT_STATE tags the location screen launch and is
     * matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SMS_PERMISSION = 10009, REQUEST_CODE_SELECT_STATE = 1004;


    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every SDK level except API 26, where the requested orientation is
        // left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.user_profile);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        View actionbarView = findViewById(R.id.profile_action_bar);
        generateCustomActionBarView(actionbarView);
        // All three placeholder states use the same drawable; RGB_565 stores two bytes per pixel
        // instead of four, and loaded images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_movies_default_second)
                .showImageForEmptyUri(R.drawable.img_movies_default_second)
                .showImageOnFail(R.drawable.img_movies_default_second)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // blurBackground and darkOverlay stay hidden until a blur succeeds; uploadImage receives
        // the unblurred image.
        blurBackground = (ImageView) findViewById(R.id.HS_background_image);
        darkOverlay = (ImageView) findViewById(R.id.dark_overlay);
        uploadImage = (ImageView) findViewById(R.id.HS_background_upload_image);

        // This is the profile image path saved under "@lanlalin:p_ig_pi". When it is null or
        // empty, no image load starts and the blurred background stays hidden.
        String imagePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:p_ig_pi");

        if (imagePath != null && imagePath.length() > 0) {
            // Only a successful load with a non-null bitmap goes on to be blurred; failure or
            // cancellation leaves the placeholder and no blurred background.
            ImageLoader.getInstance().displayImage(imagePath, uploadImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Blurring runs off the main thread in BlurMovieTask, which shows the
                        // blurred copy and the dark overlay together.
                        new BlurMovieTask().execute(new Bitmap[]{loadedImage});
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Every label and input gets the same Roboto typeface, loaded once near the top of
        // onCreate.
        TextView firstNameLabel = (TextView) findViewById(R.id.UP_first_name_label);
        firstNameLabel.setTypeface(typeface);

        firstNameText = (EditText) findViewById(R.id.UP_user_first_name_text);
        firstNameText.setTypeface(typeface);


        TextView lastNameLabel = (TextView) findViewById(R.id.UP_last_name_label);
        lastNameLabel.setTypeface(typeface);

        TextView emailIdLabel = (TextView) findViewById(R.id.UP_email_id_label);
        emailIdLabel.setTypeface(typeface);

        LastNameText = (EditText) findViewById(R.id.UP_user_last_name_text);
        LastNameText.setTypeface(typeface);


        EmailIdText = (EditText) findViewById(R.id.UP_user_email_id_text);
        EmailIdText.setTypeface(typeface);

        TextView perfferedLangLabel = (TextView) findViewById(R.id.UP_preferred_language_label);
        perfferedLangLabel.setTypeface(typeface);

        preferredLanguageText = (TextView) findViewById(R.id.UP_user_preferred_language_btn);
        preferredLanguageText.setTypeface(typeface);



        TextView locationDetailLabel = (TextView) findViewById(R.id.UP_location_detail_label);
        locationDetailLabel.setTypeface(typeface);

        locationDetailsText = (EditText) findViewById(R.id.UP_user_location_detail_text);
        locationDetailsText.setTypeface(typeface);

        TextView countryNameLabel = (TextView) findViewById(R.id.UP_country_name_label);
        countryNameLabel.setTypeface(typeface);

        countryNameText = (TextView)  findViewById(R.id.UP_user_country_text);
        countryNameText.setTypeface(typeface);


        TextView stateNameLabel = (TextView) findViewById(R.id.UP_state_name_label);
        stateNameLabel.setTypeface(typeface);

        stateNameText = (TextView)  findViewById(R.id.UP_user_state_name_text);
        stateNameText.setTypeface(typeface);



        TextView cityNameLabel = (TextView) findViewById(R.id.UP_city_name_label);
        cityNameLabel.setTypeface(typeface);

        cityNameText = (TextView)  findViewById(R.id.UP_user_city_name_text);
        cityNameText.setTypeface(typeface);



        TextView userPhoneNumberLabel = (TextView) findViewById(R.id.UP_phone_number_label);
        userPhoneNumberLabel.setTypeface(typeface);

        userPhoneNumber = (EditText)  findViewById(R.id.UP_user_phone_number_text);
        userPhoneNumber.setTypeface(typeface);
        // The formatter is attached before initProfileData fills the field, so it also sees the
        // stored number when that text is set.
        userPhoneNumber.addTextChangedListener(new USPhoneNumberFormatter(userPhoneNumber));

        TextView sendLogLabel = (TextView) findViewById(R.id.UP_log_send_label);
        sendLogLabel.setTypeface(typeface);


        ImageView stateArrowBtn = (ImageView)findViewById(R.id.UP_user_state_editable);
        ImageView cityArrowBtn = (ImageView)findViewById(R.id.UP_user_city_editable);
        // The state and city arrows are hidden; the country row opens the location screen, which
        // can return all three values.
        stateArrowBtn.setVisibility(View.GONE);
        cityArrowBtn.setVisibility(View.GONE);


        firstNameLayout = (LinearLayout) findViewById(R.id.UP_first_name_layout);
        // The row layouts register this activity as their listener, but onClick has cases only for
        // the action bar buttons, the language row, the country row and the delete button, so taps
        // on other rows reach the switch and match nothing.
        firstNameLayout.setOnClickListener(this);
        lastNameLayout = (LinearLayout) findViewById(R.id.UP_last_name_layout);
        lastNameLayout.setOnClickListener(this);

        userContactLayout = (LinearLayout) findViewById(R.id.UP_phone_number_layout);
        userContactLayout.setOnClickListener(this);



        LinearLayout preferredLanguageBtn = (LinearLayout) findViewById(R.id.UP_preferred_language_layout);
        preferredLanguageBtn.setOnClickListener(this);
        LinearLayout countryLayout = (LinearLayout) findViewById(R.id.UP_country_layout);
        countryLayout.setOnClickListener(this);

        LinearLayout stateLayout = (LinearLayout) findViewById(R.id.UP_state_layout);
        stateLayout.setOnClickListener(this);
        LinearLayout cityLayout = (LinearLayout) findViewById(R.id.UP_city_layout);
        cityLayout.setOnClickListener(this);
        sendLogSwitch = (SwitchCompat) findViewById(R.id.UP_log_send_switch);

        // Must run after every field above, including sendLogSwitch, has been bound, because it
        // writes into all of them.
        initProfileData();
        TextView version_name = (TextView) findViewById(R.id.LS_version_name);
        version_name.setTypeface(typeface);

        deleteAccountBtn = (CardView) findViewById(R.id.delete_account_btn);
        deleteAccountBtn.setOnClickListener(this);

        /**
         * TO get version name
         */
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // Shows the label followed by the installed versionName; if the package lookup fails,
            // only the label is shown.
            version_name.setText(getResources().getString(R.string.version_label) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            version_name.setText(getResources().getString(R.string.version_label));
        }

    }

    private void initProfileData() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the first name field; SHOW_IMPLICIT marks the request as not
        // coming directly from the user.
        imm.showSoftInput(firstNameText,InputMethodManager.SHOW_IMPLICIT);
        userDetail = DBStore.getInstance(ProfileEditDialog.this).getUserLogInDetail();
        // When no login detail is stored, every field keeps its layout default and the consent
        // switch never gets its listener, because updateSwitch is called only inside this branch.
        if (userDetail != null) {
            languageKey = userDetail.getPreferred_language();
            // The stored code is turned into a display name; a null or empty name leaves the
            // language text as laid out.
            String language = DBStore.getInstance(ProfileEditDialog.this).getLanguage(userDetail.getPreferred_language());

            firstNameText.setText(userDetail.getFirst_name());

            LastNameText.setText(userDetail.getLast_name());
            EmailIdText.setText(userDetail.getEmail());


            if (language !=null && language.length() >0)
                preferredLanguageText.setText(language);

            // State, city and country are shown exactly as stored, even when empty.
            stateNameText.setText(userDetail.getState());
            cityNameText.setText(userDetail.getCity());
            countryNameText.setText(userDetail.getCountry());


            // Only a stored 1 turns the switch on; any other value, including whatever the helper
            // returns for a missing key, leaves it off.
            int isLogSendEnable = Utility.getIntValueFromSharedPrefernce(this, "@lanlalin:is_logs_send_enable");

                // setChecked runs before updateSwitch attaches the listener, so restoring the
                // saved state does not fire onCheckedChanged and send an update.
                sendLogSwitch.setChecked(isLogSendEnable == 1);
                updateSwitch(sendLogSwitch, isLogSendEnable == 1);



            String  userPhoneNumberText = userDetail.getTe_user_mobile();


            // A null number leaves the field empty; the try block guards the substring, so any
            // failure also ends with an empty field.
            if(userPhoneNumberText !=null)
            {
                try {
                    if (userPhoneNumberText.length() > 0) {

                        if (userPhoneNumberText.contains("(")) {

                            // drop the country code prefix in front of the bracket
                            String phoneNumber = userPhoneNumberText.substring(userPhoneNumberText.indexOf("("),userPhoneNumberText.length());
                            userPhoneNumber.setText(phoneNumber);
                        } else {
                            userPhoneNumber.setText(userPhoneNumberText);
                        }
                    }
                }catch (Exception e)
                {
                    userPhoneNumber.setText("");
                }
            }


        }
    }

    /**
     * Sets up the custom action bar with the profile label and the cancel and update buttons
     *
     * @param view
     */
    private void generateCustomActionBarView(View view) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView label = (TextView)view.findViewById(R.id.profile_label);
        label.setTypeface(typeface);
        ImageButton cancel_btn = (ImageButton)view.findViewById(R.id.cancel_profile_btn);
        ImageButton update_btn = (ImageButton)view.findViewById(R.id.update_profile_btn);
        // Both action bar buttons route to onClick: cancel closes with RESULT_CANCELED, and update
        // starts a full profile update.
        cancel_btn.setOnClickListener(this);
        update_btn.setOnClickListener(this);
    }

    /**
     * Clears focus from the three editable rows before the language picker opens.
     */
    private void removeFocusUserFields() {
        firstNameLayout.clearFocus();
        lastNameLayout.clearFocus();
        userContactLayout.clearFocus();
    }

    /**
     * Paired with removeFocusUserFields just before the language picker is shown.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(new View(this).getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_profile_btn:
            {
                // RESULT_CANCELED tells the caller that no profile is returned.
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case R.id.update_profile_btn:{

                // false marks a button update, so a successful save without an email change
                // returns the profile to the caller and finishes.
                updateProfile(false);
            }break;

            case R.id.UP_preferred_language_layout: {
                removeFocusUserFields();
                hideKeyboard();
                // The helper gets this activity both as context and as LanguageSelectListner, so
                // the chosen language comes back through languageSelected; setAdapter receives the
                // current code.
                PrefLanguageSelectHelper prefLanguageSelectHelper = new PrefLanguageSelectHelper(this,this);
                prefLanguageSelectHelper.setAdapter(languageKey);
                break;
            }
            case R.id.UP_country_layout: {

                Intent locationDialog = new Intent(this, LocationActivity.class);
                // The boolean extra is set for the location screen to read; the picked country,
                // state and city come back in onActivityResult under this request code.
                locationDialog.putExtra("lanlalin:request_type_profile_update",true);
                startActivityForResult(locationDialog, REQUEST_CODE_SELECT_STATE);
                break;
            }
            case R.id.delete_account_btn:{

                if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                    // account cannot be deleted while audio is playing
                    CommonUtilDialogParams dialog = new CommonUtilDialogParams();
                    dialog.setContext(this);
                    dialog.setTitle(getResources().getString(R.string.location_playback_alert_heading));
                    dialog.setMessage(getResources().getString(R.string.location_playback_alert_message));
                    dialog.setListener((CustomUtilDialogListener) this);
                    dialog.setPositiveBtnText(getResources().getString(R.string.ok));
                    dialog.setNegativeBtnText(null);
                    // Id 9040 is an information-only alert that onPositiveClick simply dismisses.
                    dialog.setId(9040);
                    Utility.openCommonUtilDialog(dialog);
                } else {

                    CommonUtilDialogParams dialog = new CommonUtilDialogParams();
                    dialog.setContext(this);
                    dialog.setTitle(getResources().getString(R.string.delete_my_account_warning_header_text));
                    dialog.setMessage(getResources().getString(R.string.delete_my_account_warning_message_text));
                    dialog.setListener((CustomUtilDialogListener) this);
                    dialog.setPositiveBtnText(getResources().getString(R.string.yes));
                    dialog.setNegativeBtnText(getResources().getString(R.string.check_microphone_btn_negative));
                    // Id 9058 is the confirmation: onPositiveClick starts RequestDeleteProfile,
                    // and onNegativeClick dismisses it with a toast.
                    dialog.setId(9058);
                    Utility.openCommonUtilDialog(dialog);
                }



            }break;
        }
    }


    private void updateProfile(boolean isFromSwitchButton)
    {
        // Validation shows its own alert for the first failing field, so a false result needs no
        // further message here.
        boolean isAllDetailFilledUp = validateNewProfileData();
        if (isAllDetailFilledUp)
        {
            userProfile = new UserProfile();
            // This local variable shadows the languageKey field and is looked up again from the
            // displayed language name, so the code that is sent follows the text on screen.
            String languageKey = DBStore.getInstance(this).getLanguageCode(preferredLanguageText.getText().toString().trim());
            userProfile.setFirst_name(firstNameText.getText().toString().trim());
            userProfile.setLast_name(LastNameText.getText().toString().trim());
            userProfile.setPreferred_language(languageKey);
            userProfile.setCountry(countryNameText.getText().toString().trim());

            userProfile.setState(stateNameText.getText().toString().trim());
            userProfile.setCity(cityNameText.getText().toString().trim());
            // The phone text is sent exactly as the field currently shows it.
            userProfile.setTe_user_mobile(userPhoneNumber.getText().toString().trim());
            userProfile.setEmail(EmailIdText.getText().toString().trim());
            // The switch state is sent as 1 for on and 0 for off, matching the stored
            // "@lanlalin:is_logs_send_enable" value.
            userProfile.setInfo_share_consent(sendLogSwitch.isChecked() ? 1 : 0);

            // The progress dialog is raised before the task starts, and the task's result handler
            // dismisses it on each branch; for code 456 this happens only after the country list
            // request ends.
            intializeAndShowProgress(getResources().getString(R.string.updating_profile));
            // The boolean reaches doInBackground as the only vararg element and decides, on
            // success, whether the screen stays open.
            new RequestUpdateProfile().execute(isFromSwitchButton);

        }
    }



    private void intializeAndShowProgress(String message) {
        try {
            // Skipped when a dialog already exists, so repeated calls do not stack dialogs and the
            // first message stays until dismissProgress resets the field; any exception from
            // building or showing the dialog is swallowed.
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setMessage(message);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
            }
        } catch (Exception e) {
        }
    }

    private void dismissProgress() {
        try {
            // Setting the field to null lets the next intializeAndShowProgress call create a fresh
            // dialog; when the field is already null, this does nothing.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Callback from the number-verification popup; only the third argument, the number, is used.
     */
    @Override
    public void verify(String s, String s1, String s2) {
        /**
         * replace all those brackets, hyphen etc to keep the number consistent with DB
         */
        s2 = s2.replace("(", "");
        s2 = s2.replace(")", "");
        s2 = s2.replace("-", "");
        s2 = s2.replace(" ", "");
        s2 = s2.replace("+", "");
        // Example: "+1 (555) 123-4567" becomes "15551234567" before it is written back into the
        // field.
        userPhoneNumber.setText(s2);
        // Running updateProfile again repeats validation and sends the whole profile with the
        // verified number.
        updateProfile(false);

    }

    /**
     * This class is to update the user profile
     */
    private class RequestUpdateProfile extends AsyncTask<Boolean, Void, UpdateProfileResponse> {

        /**
         * Set from the task argument in doInBackground and read in onPostExecute, which runs after
         * it on the main thread.
         */
        boolean isFromToogleBtn = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected UpdateProfileResponse doInBackground(Boolean... isToggledBtn) {
            isFromToogleBtn = isToggledBtn[0];
            // The token sent with the request is the value stored under the username preference,
            // the same key that a successful update overwrites with the new email.
            String authToken = Utility.getStringValueFromSharedPrefernce(ProfileEditDialog.this, "lanlaLin:username_key");
            // Sends the shared userProfile field that updateProfile built just before calling
            // execute.
            return RequestProcessor.getInstance().updateProfile(ProfileEditDialog.this, userProfile, authToken);
        }

        @Override
        protected void onPostExecute(UpdateProfileResponse updateProfileResponse) {
            // The status string picks one of three branches: "ok" saves the profile, "error"
            // branches on the numeric code, and anything else shows a generic failure alert.
            if ("ok".equalsIgnoreCase(updateProfileResponse.getStatus())) {
                if(sendLogToogleDialog != null)
                {
                    sendLogToogleDialog.dismiss();
                }
                dismissProgress();
                // Local storage is updated before any dialog or result, so the database and
                // preferences already hold the new profile when the activity closes.
                DBStore.getInstance(ProfileEditDialog.this).updateUserDataInDB(userProfile);
                Utility.saveStringValueInSharedPrefrence(ProfileEditDialog.this, "lanlaLin:username_key", userProfile.getEmail());
                Utility.saveIntValueInSharedPrefrence(ProfileEditDialog.this, "@lanlalin:is_logs_send_enable", userProfile.getInfo_share_consent());
                Log.d("NEWUSEREMAILID","" + Utility.getStringValueFromSharedPrefernce(ProfileEditDialog.this, "lanlaLin:username_key"));
                // To check whether email id is changed or not
                if(updateProfileResponse.getEmail_updated().equalsIgnoreCase("ok"))
                {
                    // Both buttons of this dialog only finish the activity, so no result intent is
                    // set on this path.
                    final Dialog emailOpenDialog = new Dialog(ProfileEditDialog.this, R.style.EmailDialogTheme);
                    emailOpenDialog.setContentView(R.layout.email_change_layout);
                    /**
                     * Sets the text for messages
                     * added bold effect to indicate EMAIL ID string
                     */
                    TextView message_txt = (TextView) emailOpenDialog.findViewById(R.id.verify_email_msg);

                    // The email is formatted into the message and then passed again, so that same
                    // substring is made bold.
                    String msg = String.format(getResources().getString(R.string.email_id_changed_dialog), userProfile.getEmail());
                    String boldString = userProfile.getEmail();
                    message_txt.setText(Utility.makeSomeTextsBold(msg, boldString));
                    /**
                     * On click cancel button, finish the activity
                     */
                    emailOpenDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.addViewClickedEffect(view);
                            finish();
                        }
                    });
                    /**
                     * On click confirm button, finish the activity
                     */
                    emailOpenDialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.addViewClickedEffect(view);
                            finish();
                        }
                    });
                    emailOpenDialog.show();

                } else {
                    // A switch update closes only the toggle dialog and keeps the screen open. A
                    // button update returns the new profile under
                    // "@lanlalin:profile_update_key".
                    if(isFromToogleBtn)
                    {
                        if(sendLogToogleDialog != null)
                        {
                            sendLogToogleDialog.dismiss();
                        }
                    } else {
                        Intent intent = getIntent();
                        // The caller reads the saved profile from this extra; the launching intent
                        // itself is reused as the result.
                        intent.putExtra("@lanlalin:profile_update_key", userProfile);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }

            } else if ("error".equalsIgnoreCase(updateProfileResponse.getStatus())) {
                if(sendLogToogleDialog != null)
                {
                    sendLogToogleDialog.dismiss();
                }
                if (updateProfileResponse.getCode() == 498 || updateProfileResponse.getCode() == 499 || updateProfileResponse.getCode() == 495) {
                    // session is no longer valid, go back to login
                    dismissProgress();
                    Intent intent;
                    // API 23 and above open VLoginActivity and older levels open LoginActivity;
                    // performLogoutSteps makes the same choice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(ProfileEditDialog.this, VLoginActivity.class);
                    } else {
                        intent = new Intent(ProfileEditDialog.this, LoginActivity.class);
                    }
                    Utility.saveStringValueInSharedPrefrence(ProfileEditDialog.this, "lanlaLin:password_key", null);
                    startActivity(intent);
                    // Clears the stored password, then finishAffinity closes this activity
                    // together with the ones below it in the task, so back cannot return here.
                    finishAffinity();
                }else if(updateProfileResponse.getCode() == 456)
                {
                    // fetch the phone country list before asking for number verification
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("HAHAISCALLED", "run is called..");
                            // The request runs on OkHttp's own thread through enqueue; this
                            // runnable on the AsyncTask pool only builds and queues it.
                            final OkHttpClient client = new OkHttpClient();
                            Request.Builder builder = new Request.Builder();
                            builder.url("https://api.cinema-sound.example/docs/phone-country-list");
                            Request request = builder.build();
                            Call call = client.newCall(request);
                            // Every outcome (network failure, a saved file, a copy error or a
                            // non-success status) ends by showing the verification popup and
                            // dismissing progress on the main thread; the saved file is the only
                            // difference between them.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSignUp(true, ProfileEditDialog.this,userDetail.getEmail(), null, null);
                                            dismissProgress();
                                        }
                                    });
                                }
                                @Override
                                public void onResponse(Response response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            InputStream input = response.body().byteStream();
                                            BufferedInputStream reader = new BufferedInputStream(input);
                                            // The response body is written to
                                            // infolatest.properties in the app's files directory,
                                            // replacing any earlier copy.
                                            String path = getFilesDir().getPath() + "/infolatest.properties";
                                            File info_file = new File(path);
                                            if (info_file.exists()) {
                                                info_file.delete();
                                            }

                                            if (!info_file.exists()) {
                                                info_file.createNewFile();
                                            }
                                            OutputStream writer = new FileOutputStream(path);
                                            // Copies in chunks of up to 1024 bytes; read returns
                                            // -1 once the body is exhausted.
                                            byte data[] = new byte[1024];
                                            int count;
                                            while ((count = reader.read(data)) != -1) {
                                                writer.write(data, 0, count);
                                            }
                                            writer.flush();
                                            writer.close();
                                            reader.close();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSignUp(true, ProfileEditDialog.this,userDetail.getEmail(), null, null);
                                                    dismissProgress();
                                                }
                                            });
                                        } catch (Exception e) {
                                            Log.d("ERRORONSAVINGFILE", "onResponse: " + e.getMessage());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSignUp(true, ProfileEditDialog.this,userDetail.getEmail(), null, null);
                                                    dismissProgress();
                                                }
                                            });

                                        }

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSignUp(true, ProfileEditDialog.this,userDetail.getEmail(), null, null);
                                                dismissProgress();
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    });
                }
                else if(updateProfileResponse.getCode() == 449)
                {
                    // email id already in use
                    dismissProgress();
                    CommonUtilDialogParams dialog = new CommonUtilDialogParams();
                    dialog.setContext(ProfileEditDialog.this);
                    dialog.setTitle(getResources().getString(R.string.profile_update_email_exists_header_text));
                    dialog.setMessage(getResources().getString(R.string.profile_update_email_exists_message_text));
                    dialog.setListener((CustomUtilDialogListener) ProfileEditDialog.this);
                    dialog.setPositiveBtnText(getResources().getString(R.string.ok));
                    dialog.setNegativeBtnText(null);
                    // Id 9056 is dismiss-only in onPositiveClick.
                    dialog.setId(9056);
                    Utility.openCommonUtilDialog(dialog);
                }
                else {
                    dismissProgress();
                    String title = getResources().getString(R.string.profile_updation_fail_heading);
                    // Any other error code gets its text from ErrorHandler, and the alert uses
                    // this activity as both context and listener.
                    String msg = ErrorHandler.getErrorMessage(updateProfileResponse.getCode(), "rate", ProfileEditDialog.this);
                    Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
                }

            } else {
                dismissProgress();
                // Reached when the status is neither "ok" nor "error", including a null status,
                // since equalsIgnoreCase returns false for null.
                String title = getResources().getString(R.string.profile_updation_fail_heading);
                String msg = getResources().getString(R.string.profile_updation_fail_message);
                Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            }
            super.onPostExecute(updateProfileResponse);
        }
    }

    /**
     * validate user details.
     *
     * @return
     */
    private boolean validateNewProfileData() {

        // Fields are checked in screen order and the method stops at the first failure, so at most
        // one alert appears per attempt.
        if (!Utility.checkStringNotNull(firstNameText.getText().toString().trim())) {

            String title = getString(R.string.missing_first_name_heading);
            String msg = getString(R.string.missing_first_name_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        }else if (!Utility.checkStringNotNull(LastNameText.getText().toString().trim())) {

            String title = getString(R.string.missing_last_name_heading);
            String msg = getString(R.string.missing_last_name_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        }else if (!Utility.checkIsValidEmail(EmailIdText.getText().toString().trim())) {

            String title = getString(R.string.missing_email_id_heading);
            String msg = getString(R.string.missing_email_id_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(userPhoneNumber.getText().toString().trim())
                || userPhoneNumber.getText().toString().length()<5) {
            String title = getString(R.string.missing_phone_num_heading);
            String msg = getString(R.string.missing_phone_num_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(preferredLanguageText.getText().toString().trim())) {
            String title = getString(R.string.missing_emailID_heading);
            String msg = getString(R.string.missing_emailID_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(locationDetailsText.getText().toString().trim())) {

            String title = getString(R.string.missing_address_heading);
            String msg = getString(R.string.missing_address_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(countryNameText.getText().toString().trim())) {

            String title = getString(R.string.missing_confirm_password_heading);
            String msg = getString(R.string.missing_confirm_password_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(stateNameText.getText().toString().trim())) {

            String title = getString(R.string.missing_confirm_password_heading);
            String msg = getString(R.string.missing_confirm_password_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        } else if (!Utility.checkStringNotNull(cityNameText.getText().toString().trim())) {

            String title = getString(R.string.missing_confirm_password_heading);
            String msg = getString(R.string.missing_confirm_password_message);
            Utility.alertDialog(title, msg, ProfileEditDialog.this, ProfileEditDialog.this);
            return false;
        }

        return true;
    }
    @Override
    public void languageSelected(Language language) {
        // The code is looked up from the display name the picker returns, and that name is shown
        // unchanged.
        languageKey = DBStore.getInstance(this).getLanguageCode(language.getLanguage());
        preferredLanguageText.setText(language.getLanguage());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the location screen is used, and each value is applied
        // only when it is non-empty, so a result carrying just a country keeps the shown state and
        // city.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_STATE && data != null) {
                String selectedState = data.getStringExtra("lanlalin:selected_state_profile");
                String selectedCity = data.getStringExtra("lanlalin:selected_city_profile");
                String selectedCountry = data.getStringExtra("lanlalin:selected_country_profile");

                if(selectedState != null && selectedState.length()>0) {
                    stateNameText.setText(data.getStringExtra("lanlalin:selected_state_profile"));
                }

                if(selectedCity != null && selectedCity.length()>0) {
                    cityNameText.setText(data.getStringExtra("lanlalin:selected_city_profile"));
                }

                if(selectedCountry != null && selectedCountry.length()>0) {
                    countryNameText.setText(data.getStringExtra("lanlalin:selected_country_profile"));
                }
            }
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onPositiveClick(int dialogId, String response) {
        // 9000, 9040 and 9056 only dismiss; 9058 starts the deletion; 9055 returns the current
        // profile to the caller, as a button update would.
        switch (dialogId)
        {
            case 9000:
            case 9040:
            case 9056:{
                Utility.dismissCommonUtilDialog(ProfileEditDialog.this);
            }break;
            case 9058:{
                // delete account confirmed
                Utility.dismissCommonUtilDialog(ProfileEditDialog.this);
                // Dismisses the confirmation before the delete task shows its own progress dialog.
                new RequestDeleteProfile().execute();
            }break;
            case 9055: {
                Intent intent = getIntent();
                intent.putExtra("@lanlalin:profile_update_key", userProfile);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    /**
     * to perform all remaing logout operation after all operation.
     */
    private void performLogoutSteps()
    {
        // Downloads are removed first, and then the theater, movie and ads tables are cleared.
        deleteDownloadingMovie();
        //clear all db table
        DBStore.getInstance(ProfileEditDialog.this).clearTheaterTable();
        DBStore.getInstance(ProfileEditDialog.this).clearMovieDataTable();
        DBStore.getInstance(ProfileEditDialog.this).clearMultiAdsTable();

        // Clearing the image path means the next profile screen shows no blurred background.
        Utility.saveStringValueInSharedPrefrence(ProfileEditDialog.this, "@lanlalin:p_ig_pi", null);
        Utility.dismissCommonUtilDialog(this);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(ProfileEditDialog.this, VLoginActivity.class);
        } else {
            intent = new Intent(ProfileEditDialog.this, LoginActivity.class);
        }
        Utility.saveStringValueInSharedPrefrence(ProfileEditDialog.this, "lanlaLin:password_key", null);
        // Both credential preferences are cleared here, whereas the session-expiry path clears
        // only the password.
        Utility.saveStringValueInSharedPrefrence(ProfileEditDialog.this, "lanlaLin:username_key", null);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // NO_ANIMATION on the intent and overridePendingTransition(0, 0) after finish remove both
        // the opening and the closing animation.
        overridePendingTransition(0, 0);
    }

    /**
     * To delete all downloading movie when logout or user deleted their profile.
     */
    private void deleteDownloadingMovie()
    {
        // Passing null requests every downloading movie, keyed by movie id.
        downloadStatus = DBStore.getInstance(ProfileEditDialog.this).getDownloadingMovies(null);
        if(downloadStatus != null && downloadStatus.size()>0)
        {
            Set<Long> downloadingMovieList = downloadStatus.keySet();
            for(Long movieId: downloadingMovieList)
            {
                ArrayList<Long> list = downloadStatus.get(movieId);
                // Only movies whose list holds more than one entry are deleted from the table; for
                // example, a list of size 1 leaves that row in place.
                if(list != null && list.size()>1)
                {
                    DBStore.getInstance(ProfileEditDialog.this).deleteDownlodingFromTable(movieId);
                }
            }
            downloadStatus.clear();
            downloadStatus = null;
        }
        // The cancel action is sent only when the download service is already running, so a
        // stopped service is not started just to cancel.
        if (Utility.isMyServiceRunning(ProfileEditDialog.this, FetchDownloadService.class)) {
            Intent intent = new Intent(ProfileEditDialog.this, FetchDownloadService.class);
            intent.setAction("te_cancel_downloading_content");
            startService(intent);
        }
    }

    /**
     * This class is to delete user profile
     */
    private class RequestDeleteProfile extends AsyncTask<Void, Void, DownloadResponse> {
        /**
         * Local to this task and shown for the whole request, independent of the progress field
         * used by updates.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProfileEditDialog.this);
            progressDialog.setMessage("Deleting Profile");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected DownloadResponse doInBackground(Void... voids) {
            String authToken = Utility.getStringValueFromSharedPrefernce(ProfileEditDialog.this, "lanlaLin:username_key");
            String queryParam = null;
            // The user id goes in a query parameter after the path, and the username preference
            // value serves as the auth token.
            queryParam = "?uid=" + userDetail.getId();

            String url = "https://api.cinema-sound.example/api/user/delete/" + queryParam;
            DownloadResponse deleteProfileResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(url, authToken, ProfileEditDialog.this);
            return deleteProfileResponse;
        }

        @Override
        protected void onPostExecute(DownloadResponse deleteProfileResponse) {
            super.onPostExecute(deleteProfileResponse);
            progressDialog.dismiss();
            MovieStatusResponse musicStatusResponse = new MovieStatusResponse();
            // A response code of 0 leads to parsing the body as JSON; each parse exception and any
            // other response code produce an "error" status.
            if (deleteProfileResponse.getResponseCode() == 0) {
                try {
                    Log.d("MUSICLOGSTOUPDATE",deleteProfileResponse.getdownloadResponse());
                    CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
                    musicStatusResponse = mapper.readValue(deleteProfileResponse.getdownloadResponse(), MovieStatusResponse.class);
                } catch (JsonParseException e) {
                    musicStatusResponse.setStatus("error");
                    musicStatusResponse.setSuccess(false);
                } catch (JsonMappingException e) {
                    musicStatusResponse.setStatus("error");
                    musicStatusResponse.setSuccess(false);
                    Log.d("TE[GCM]", "JsonMappingException");
                } catch (IOException e) {
                    musicStatusResponse.setStatus("error");
                    musicStatusResponse.setSuccess(false);
                    Log.d("TE[GCM]", "IOException");
                }
            } else {
                Log.d("TE[GCM]", "resposne fail");
                musicStatusResponse.setStatus("error");
                musicStatusResponse.setSuccess(false);
            }

            // Only an "ok" status logs the user out; otherwise the screen stays as it is.
            if (musicStatusResponse != null && "ok".equalsIgnoreCase(musicStatusResponse.getStatus())) {
                Utility.dismissCommonUtilDialog(ProfileEditDialog.this);
                performLogoutSteps();
            }
        }
    }


    @Override
    public void onNegativeClick(int dialogId) {
        switch (dialogId)
        {
            case 9058:{
                Utility.dismissCommonUtilDialog(ProfileEditDialog.this);
                // A short toast is shown after the dialog closes and the account is kept.
                Toast.makeText(ProfileEditDialog.this,"DONT DELETE",Toast.LENGTH_SHORT).show();
            }break;
        }
    }
    /**
     * to update switch UI
     *
     * @param SwitchView
     */
    private void updateSwitch(SwitchCompat SwitchView, boolean isActive) {
        // Attaches this activity as the switch listener, then sets the thumb and the track that
        // matches isActive.
        if (SwitchView != null) {
            SwitchView.setOnCheckedChangeListener(this);
        }
        SwitchView.setThumbDrawable(ContextCompat.getDrawable(this, R.drawable.siwtch_compat_theme));
        if (isActive) {
            SwitchView.setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.switch_track_active));
        } else {
            SwitchView.setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.switch_track));
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ((SwitchCompat) compoundButton).performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        // The update starts immediately with true, so a successful save keeps the screen open; the
        // switch's new state is read inside updateProfile as the consent value.
        updateProfile(true);
        // The second dialog is created only while the field is null; the update handler dismisses
        // it on success and on an "error" status.
        if(sendLogToogleDialog == null)
        {
            sendLogToogleDialog = new ProgressDialog(ProfileEditDialog.this);
            sendLogToogleDialog.setMessage("Updating");
            sendLogToogleDialog.setCancelable(false);
            sendLogToogleDialog.setCanceledOnTouchOutside(false);
            sendLogToogleDialog.show();
        }

        // The track changes at once to match the new state, without waiting for the server.
        if (isChecked) {
            ((SwitchCompat) compoundButton).setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.switch_track_active));
        } else {
            ((SwitchCompat) compoundButton).setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.switch_track));
        }
    }

    /**
     * This class is to apply blur effect to background image
     */
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmap) {
            // Runs on a background thread; the blur helper receives this activity and the loaded
            // bitmap.
            Bitmap blurBitmap = Utility.createProfileBlur(ProfileEditDialog.this, bitmap[0]);
            return blurBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap blurBitmap) {
            // A null result leaves the blur view and the overlay hidden.
            if (blurBitmap != null) {
                blurBackground.setImageBitmap(blurBitmap);
                blurBackground.setVisibility(View.VISIBLE);
                darkOverlay.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(blurBitmap);
        }
    }

    /**
     * Builds a non-cancelable popup from signup_popup_layout and creates the helper only after the
     * dialog is shown, passing it the dialog and view it drives; every call here passes null for
     * message and detail.
     */
    private void showSignUp(boolean fromProfileUpdate, NumberVerifyListener activity, String email, String message, LoginDetail detail) {
        final AlertDialog.Builder numberVerifyBuilder = new AlertDialog.Builder(this);


        LayoutInflater inflater = LayoutInflater.from(this);
        View signUpView = inflater.inflate(R.layout.signup_popup_layout, null);
        numberVerifyBuilder.setView(signUpView);
        numberVerifyBuilder.setCancelable(false);
        numberVerifyBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is handled on release, and only when the event was not canceled, by
                // forwarding it to the helper; returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    if (util != null) {
                        util.backClicked();
                    }
                    return true;
                }
                return false;//To maintain default functionality
            }
        });
        AlertDialog alertDialog = numberVerifyBuilder.create();
        alertDialog.show();
        util = new SignUpPopUpUtil(this, signUpView, alertDialog, fromProfileUpdate, activity, REQUEST_CODE_SMS_PERMISSION, email, message, detail);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SMS_PERMISSION: {
                // Only a granted first result is forwarded; a denial or an empty result array does
                // nothing further.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (util != null) {
                        util.permissionGranted();
                    }
                }
            }
            break;
            // Request codes other than the SMS one go to the default handling.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
