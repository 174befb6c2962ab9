/*
 * Offers to share the user's rating and review of a movie through Facebook, Twitter, Google Plus
 * or WhatsApp, or to cancel. onCreateView finds installed apps that accept plain-text sends by
 * matching package names. It also builds the headline from the user's first name, the stored
 * rating and the decoded movie title. The review text comes from the shared preference key that
 * ReviewPopUpFragment fills after a successful submit, and that key is cleared on cancel and in
 * onDestroy so it does not carry over to a later share. Each share method combines the headline,
 * review, site link and optional image into an intent or a Facebook share dialog.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.Utility;

public class ShareFragment extends Fragment implements View.OnClickListener
{
    private PackageManager packagemanager;
    /**
     * Each stays null when no matching app was found, and onClick checks it before sharing.
     */
    private ActivityInfo facebookInfo, twitterInfo, whatsAppInfo,googlePlusInfo;
    private Typeface tf;
    private MoviePost post;
    private TextView shareText, shareRatenReview;
    private DialogFragment dialog;
    private String userRating;
    /**
     * Headline used by every target, built once in onCreateView from first name, rating and title.
     */
    private String shareRateText;

    /**
     * Only this constructor sets the post and host dialog; the no-argument one leaves both null.
     */
    @SuppressLint("ValidFragment")
    public ShareFragment(MoviePost post, DialogFragment dialog)
    {
        super();
        this.dialog = dialog;
        this.post = post;
    }
    public ShareFragment()
    {
        super();
    }

    /**
     * On create of view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_share, container, false);
        tf= Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        ImageButton iBtnFacebook=(ImageButton) view.findViewById(R.id.facebook_btn);
        iBtnFacebook.setOnClickListener(this);

        ImageButton iBtnTwitter=(ImageButton) view.findViewById(R.id.twitter_btn);
        iBtnTwitter.setOnClickListener(this);

        ImageButton iBtnGooglePlus = (ImageButton) view.findViewById(R.id.google_plus_btn);
        iBtnGooglePlus.setOnClickListener(this);

        ImageButton iBtnWhatsApp=(ImageButton) view.findViewById(R.id.whats_app_btn);
        iBtnWhatsApp.setOnClickListener(this);

        Button btnCancel = (Button) view.findViewById(R.id.MR_cancel_btn);
        btnCancel.setOnClickListener(this);

        shareText = (TextView) view.findViewById(R.id.share_text_submitted);
        shareText.setTypeface(tf);

        shareRatenReview = (TextView) view.findViewById(R.id.share_review_offer_text);
        shareRatenReview.setTypeface(tf);

        packagemanager = getActivity().getPackageManager(); // manager to manage available
        // applications to handle
        // intents

        if (packagemanager != null)
        {
            // Only activities that accept ACTION_SEND with text/plain are considered.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            List<ResolveInfo> activityList = packagemanager.queryIntentActivities(sendIntent, 0);
            // Matching is by substring of the package name, and a later match of the same kind
            // overwrites an earlier one.
            for (int i = 0; i < activityList.size(); i++) {
                ResolveInfo app = activityList.get(i);
                String packageName = app.activityInfo.packageName;
                if (packageName.contains("twitter")) {
                    twitterInfo = app.activityInfo;
                } else if (packageName.contains("whatsapp")) {
                    whatsAppInfo = app.activityInfo;
                } else if (packageName.contains("facebook")) {
                    // Facebook packages whose name contains orca are skipped, so only the other
                    // Facebook packages are taken.
                    if (!packageName.contains("orca")) {
                        facebookInfo = app.activityInfo;
                    }
                } else if (packageName.contains("google")) {
                    // A google package is only taken when its name also contains plus.
                    if (packageName.contains("plus")) {
                        googlePlusInfo = app.activityInfo;
                    }
                }
            }
        }

        shareText.setText(getString(R.string.sharing_dialog_diaplay_review_text));
        shareRatenReview.setText(getString(R.string.share_rate_and_review_text));

        LoginDetail loginDetail = DBStore.getInstance(getContext()).getUserLogInDetail();
        userRating = Utility.getStringValueFromSharedPrefernce(getActivity(), "lanlalin@dialog_current_selected_rating");

        // Decoding twice turns a doubly escaped title such as A &amp;amp; B into A & B.
        String movieTitle = Html.fromHtml(Html.fromHtml(post.getTitle()).toString()).toString();
        // Example: a rating of 4 gives the first name, then rated 4 for, then the title; the
        // rating is the raw preference string, so a null one becomes the word null.
        shareRateText = loginDetail.getFirst_name() + " rated " + userRating + " for " + movieTitle;

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.facebook_btn:
                // When no Facebook app was found the click does nothing, with no toast.
                if (facebookInfo != null)
                    sharePostFacebook();

                break;
            case R.id.twitter_btn:
                if (twitterInfo != null) {
                    sharePostTwitter(twitterInfo);
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.application_not_available), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.google_plus_btn:
                if (googlePlusInfo != null) {
                    sharePostGooglePlus();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.application_not_available), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.whats_app_btn:
                if (whatsAppInfo != null) {
                    sharePostWhatsapp(whatsAppInfo);
                }
                else {
                    Toast.makeText(getContext(), getResources().getText(R.string.application_not_available), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.MR_cancel_btn:
                // Cancel clears the stored review before closing, so the next share starts without
                // it.
                Utility.saveStringValueInSharedPrefrence(getActivity(), "@lanlalin:is_user_review_submitted", null);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void sharePostGooglePlus(){
        // The image URI is null when the post has no sharing image path, and it is still added to
        // the share.
        Uri uri = getImageUri();
        Intent shareIntent = new PlusShare.Builder(getActivity())
                .setType("text/plain")
                .addStream(uri)
                .setText(getShareText(false))
                .getIntent();

        startActivity(shareIntent);

    }
    private void sharePostWhatsapp(ActivityInfo activityInfo){
        try {
            Uri uri = getImageUri();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(false));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // Targets the exact resolved WhatsApp activity by its package and class name.
            shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("[SD]", "activity not found in sharing dialog");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("[SD]", "Exception in sharing dialog");
            e.printStackTrace();
        }
    }

    private void sharePostTwitter(ActivityInfo activityInfo){
        try {
            Uri uri = getImageUri();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(true));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // Addresses the Twitter app by a fixed package name rather than by the resolved
            // activity.
            shareIntent.setPackage("com.twitter.android");
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("[SD]", "activity not found in sharing dialog");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("[SD]", "Exception in sharing dialog");
            e.printStackTrace();
        }
    }

    private void sharePostFacebook(){
        // The SDK is initialized with the application context on each share, before the dialog is
        // created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        ShareDialog shareDialog = new ShareDialog(getActivity());

        // The title carries the headline plus the site name, the description carries the stored
        // review (an empty string when there is none), and the image is the post's full-size
        // thumbnail URL.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(shareRateText + " on MovieSite")
                .setContentDescription(getUserReview())
                .setContentUrl(Uri.parse("https://moviesite.example/"))
                .setImageUrl(Uri.parse(post.getThumbnail_images().getFull().getUrl()))
                .build();

        shareDialog.show(linkContent);
    }

    /**
     * This function returns the uri of file path.
     */
    public Uri getImageUri()
    {
        String filePath = post.getSharingMovieImagePath();
        // A null or empty path gives null rather than an empty URI.
        if(filePath != null && filePath.length() > 0) {
            return Uri.parse(filePath);
        }
        return null;
    }


    /**
     * Twitter text is cut to keep it short, while other targets get the full review.
     */
    private String getShareText(boolean isTwitter) {
        String shareTextMessage;
        String reviewText = getUserReview();
        if (!TextUtils.isEmpty(reviewText)) {
            if (isTwitter){
                shareTextMessage = shareRateText + " on @MovieSite\n\n" + reviewText;
                // Example: a 120-character headline plus review keeps its first 87 characters,
                // then gets an ellipsis and the link on a new line; at 87 or fewer the link is
                // just appended.
                if (shareTextMessage.length() > 87) {
                    shareTextMessage = shareTextMessage.substring(0, 87) + "..." + "\n" + "https://moviesite.example/";
                } else {
                    shareTextMessage = shareTextMessage + "\n" + "https://moviesite.example/";
                }
            } else {
                shareTextMessage = shareRateText + " on MovieSite\n\n" + reviewText + "\n" + "https://moviesite.example/";
            }
        } else {
            // With no review, every target gets only the headline and link, so isTwitter has no
            // effect here.
            shareTextMessage = shareRateText + " on MovieSite\n" + "https://moviesite.example/";
        }
        return shareTextMessage;
    }

    private String getUserReview() {
        // Returns an empty string for both a missing and an empty stored review, so callers can
        // concatenate it without null checks.
        String reviewText = Utility.getStringValueFromSharedPrefernce(getContext(), "@lanlalin:is_user_review_submitted");
        if (TextUtils.isEmpty(reviewText))
            reviewText = "";
        return reviewText;
    }

    @Override
    public void onDestroy() {
        // Clears the review key whenever the fragment is destroyed, matching the cancel path.
        Utility.saveStringValueInSharedPrefrence(getActivity(), "@lanlalin:is_user_review_submitted", null);
        super.onDestroy();

    }
}
