/*
 * Shows a list of FAQ entries fetched off the main thread. onCreate inflates the layout, shows the
 * progress bar, hides the error text and starts RequestGetFaqs. Its doInBackground reads the
 * stored username and asks RequestProcessor for the posts. Its onPostExecute then either fills the
 * ListView through FaqListAdapter or shows the error text, adding a connection alert when neither
 * Wi-Fi nor mobile data is connected. The close button finishes the activity, and the alert's
 * positive button dismisses the alert.
 */
package net.lanlalin;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.lanlalin.adapter.FaqListAdapter;
import net.lanlalin.model.FaqPost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.Utility;

public class FaqAcitivity extends AppCompatActivity implements View.OnClickListener, CustomUtilDialogListener {

    private ProgressBar progressBar;
    private ListView listView;
    private TextView errorText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every API level except 26 (O), where no orientation
        // is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.faq_acitivity_layout);
        ImageButton imageButton = (ImageButton) findViewById(R.id.cancel_btn);
        imageButton.setOnClickListener(this);
        TextView headerTextView = (TextView) findViewById(R.id.header_text);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        headerTextView.setTypeface(typeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.question_list);
        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
        // The task starts only after progressBar, listView and errorText are assigned, because
        // onPreExecute and onPostExecute use them.
        new RequestGetFaqs().execute();
    }

    @Override
    public void onPositiveClick(int id, String input) {
        // This is reached from the connection alert shown in onPostExecute; the id and input are
        // ignored.
        Utility.dismissCommonUtilDialog(this);
    }

    @Override
    public void onNegativeClick(int what) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                finish();
                break;
        }
    }


    private class RequestGetFaqs extends AsyncTask<Void, Void, ArrayList<FaqPost>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<FaqPost> postArrayList) {
            progressBar.setVisibility(View.GONE);
            // A null result and an empty list are handled alike: both leave the list without an
            // adapter and show the error text.
            if (postArrayList != null && postArrayList.size() > 0) {
                FaqListAdapter faqListAdapter = new FaqListAdapter(FaqAcitivity.this, postArrayList);
                listView.setAdapter(faqListAdapter);
            } else {
                // The alert needs both checks to report no connection. With Wi-Fi off but mobile
                // data on, only the inline error text appears.
                if(!Utility.isWifiConnected(FaqAcitivity.this) && ! Utility.isMobileConnected(FaqAcitivity.this)){
                    errorText.setVisibility(View.VISIBLE);
                    String heading = getResources().getString(R.string.connection_not_found_heading);
                    String message = getResources().getString(R.string.connection_not_found_message);
                    Utility.alertDialog(heading, message, FaqAcitivity.this, FaqAcitivity.this);
                }else{
                    errorText.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        protected ArrayList<FaqPost> doInBackground(Void... voids) {
            // This runs on the background thread. The username is read under the same preference
            // key that FingerPrintActivity reads.
            String username = Utility.getStringValueFromSharedPrefernce(FaqAcitivity.this, "lanlaLin:username_key");
            return RequestProcessor.getInstance().getFaqs(FaqAcitivity.this, username);
        }
    }
}
