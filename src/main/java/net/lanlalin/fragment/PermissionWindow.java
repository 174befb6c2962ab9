package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import net.lanlalin.R;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.Utility;

/**
 * Dialog with four switches whose state comes from shared preferences; each toggle sends an update
 * request and keeps the new value only when the server reports success.
 */
public class PermissionWindow extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    private ProgressBar progressBar;

    /**
     * Holds the value of the most recent toggle, shared by all switches; each task copies it when
     * it is created, so it keeps the value of the toggle that started it.
     */
    private boolean isUpdatedCheck;

    @Override
    public void onResume() {
        super.onResume();
    }

    public PermissionWindow() {
    }

    /**
     * The context is passed in rather than taken from the host, so a fragment recreated through
     * the no-argument constructor has a null context, which onCreateView takes from the host.
     */
    @SuppressLint("ValidFragment")
    public PermissionWindow(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) {
            context = getContext();
        }
        View view = inflater.inflate(R.layout.permission_popup, container);
        TextView labelHeading = (TextView) view.findViewById(R.id.PLP_label_text);
        progressBar = (ProgressBar) view.findViewById(R.id.permission_progress);
        // Hidden until a request starts; UpdateMovieStatus shows it and hides it again when the
        // request returns.
        progressBar.setVisibility(View.GONE);

        boolean isNotificationPermission = Utility.getBooleanForAuthValueFromSharedPrefernce(context,"@lanlalin:is_notification_permission_enable");
        boolean isSMSPermission = Utility.getBooleanForAuthValueFromSharedPrefernce(context,"@lanlalin:is_sms_permission_enable");
        boolean isCallsPermission = Utility.getBooleanForAuthValueFromSharedPrefernce(context,"@lanlalin:is_call_permission_enable");
        boolean isEmailPermission = Utility.getBooleanForAuthValueFromSharedPrefernce(context,"@lanlalin:is_email_permission_enable");


        // setChecked runs before updateSwitch attaches the listener, so setting the stored value
        // here does not fire a request.
        SwitchCompat notificationSwitch = (SwitchCompat) view.findViewById(R.id.AS_notification_switch);
        if(isNotificationPermission) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        } updateSwitch(notificationSwitch,isNotificationPermission);

        SwitchCompat smsSwitch = (SwitchCompat) view.findViewById(R.id.AS_sms_switch);
        if(isSMSPermission) {
            smsSwitch.setChecked(true);
        } else {
            smsSwitch.setChecked(false);
        } updateSwitch(smsSwitch,isSMSPermission);

        SwitchCompat callsSwitch = (SwitchCompat) view.findViewById(R.id.AS_calls_switch);
        if(isCallsPermission) {
            callsSwitch.setChecked(true);
        } else {
            callsSwitch.setChecked(false);
        } updateSwitch(callsSwitch,isCallsPermission);

        SwitchCompat emailSwitch = (SwitchCompat) view.findViewById(R.id.email_switch);
        if(isEmailPermission) {
            emailSwitch.setChecked(true);
        } else {
            emailSwitch.setChecked(false);
        } updateSwitch(emailSwitch, isEmailPermission);



        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        ((TextView) view.findViewById(R.id.AS_notification_label)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.AS_sms_label)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.calls_label)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.AS_email_label)).setTypeface(typeface);


        ImageButton closeButton = (ImageButton) view.findViewById(R.id.cancel_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        labelHeading.setTypeface(typeface);
        // The transparent window background lets the layout's own shape show as the dialog
        // outline.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requesting no title must happen before the dialog window shows its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }


    /**
     * Attaches this fragment as listener and picks the track drawable from the stored value, since
     * no toggle event fires for the initial state.
     */
    private void updateSwitch(SwitchCompat switchCompat , boolean value) {
        if(switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(this);
        }
        // The null check above covers only the listener; a null switch throws here.
        switchCompat.setThumbDrawable(ContextCompat.getDrawable(context,R.drawable.siwtch_compat_theme));

        if(value) {
            switchCompat.setTrackDrawable(ContextCompat.getDrawable(context,R.drawable.switch_track_active));
        } else {
            switchCompat.setTrackDrawable(ContextCompat.getDrawable(context,R.drawable.switch_track));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        SwitchCompat switchCompat = (SwitchCompat) buttonView;
        // The track updates at once; the preference is stored before the server is asked and is
        // put back if the server does not accept the change.
        if(isChecked) {
            switchCompat.setTrackDrawable(ContextCompat.getDrawable(context,R.drawable.switch_track_active));
        } else {
            switchCompat.setTrackDrawable(ContextCompat.getDrawable(context,R.drawable.switch_track));
        }
        isUpdatedCheck = isChecked;
        // Each toggle starts its own task, so quick toggles can overlap and finish in any order.
        new UpdateMovieStatus().execute(buttonView);
    }

    /**
     * Stores the new value of the switch that started the task, sends the update off the main
     * thread, and puts the old value back if the server does not report success.
     */
    private class UpdateMovieStatus extends AsyncTask<CompoundButton, Void, MovieStatusResponse> {

        CompoundButton buttonView;
        // Copied on the main thread when the task is created.
        final boolean checked = isUpdatedCheck;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(MovieStatusResponse movieStatusResponse) {
            progressBar.setVisibility(View.GONE);
            // On failure or a null response a toast is shown and the stored preference gets its old
            // value back, while the switch stays in its new position.
            if(!(movieStatusResponse != null && movieStatusResponse.isSuccess())) {
                save(!checked);
                Toast.makeText(context , "Fail to update your permission. Please try later" , Toast.LENGTH_SHORT).show();
            }
        }

        private void save(boolean value) {
            // The switch id picks the preference key; these keys must match the ones read in
            // onCreateView.
            switch (buttonView.getId()) {
                case R.id.AS_notification_switch :
                    Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_notification_permission_enable", value);
                    break;
                case R.id.AS_sms_switch :
                    Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_sms_permission_enable", value);
                    break;
                case R.id.AS_calls_switch :
                    Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_call_permission_enable", value);
                    break;
                case R.id.email_switch :
                    Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_email_permission_enable", value);
                    break;
            }
        }

        @Override
        protected MovieStatusResponse doInBackground(CompoundButton... params) {
            // Set on the worker thread and read in onPostExecute; AsyncTask runs doInBackground
            // before onPostExecute, so it is set by then.
            buttonView = params[0];
            // The request takes only the context and reads every switch from the preferences, so
            // the new value is stored before it is sent.
            save(checked);
            MovieStatusResponse movieStatusResponse = RequestProcessor.getInstance().updatePermissionStatusRequest(context);
            return movieStatusResponse;
        }
    }
}
