package net.lanlalin.profile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.lanlalin.MovieDetailActivity;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.app;
import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.idle;
import static net.lanlalin.account.Accounts.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate, review and share a movie from its detail screen; the comment comes back with the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RateReviewShareTest {
    static final long MOVIE = 101;

    @Before
    public void setUp() throws Exception {
        Account.signUp(true);
        Account.catalogue();
    }

    @After
    public void tearDown() {
        Account.tearDown();
    }

    /** The detail screen's rate button. */
    static Dialog rate(MovieDetailActivity detail) {
        detail.findViewById(R.id.MD_rate_tab).performClick();
        idle();
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("rate")).getDialog();
    }

    static List<Map<String, Object>> comments() {
        return StandInServer.records("comments");
    }

    @Test
    public void ratingAndReviewAreSharedAndShownBack() throws Exception {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        pm.addActivityIfNotPresent(whatsApp);
        pm.addIntentFilterForActivity(whatsApp, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        MovieDetailActivity detail = Account.detail(MOVIE);
        Dialog window = rate(detail);
        window.findViewById(R.id.MR_eighth_rating_img_btn).performClick();
        window.findViewById(R.id.MR_next).performClick();
        await(() -> ((TextView) window.findViewById(R.id.RP_rate_text)).getText().toString().equals(detail.getString(R.string.write_reviews_label)));
        assertEquals("8", comments().get(comments().size() - 1).get("rating"));
        await(() -> StandInServer.records("events").stream().anyMatch(e -> "rated_movie".equals(e.get("event"))));

        // At most 250 characters go into the review.
        StringBuilder text = new StringBuilder("Calm, clear and in sync.");
        while (text.length() < 300) text.append(" More.");
        EditText review = window.findViewById(R.id.MR_write_review_edit_text);
        review.setText(text);
        assertEquals(250, review.length());
        assertEquals("0", ((TextView) window.findViewById(R.id.MR_write_review_edit_text_counter)).getText().toString());
        window.findViewById(R.id.MR_done).performClick();
        await(() -> ((TextView) window.findViewById(R.id.RP_rate_text)).getText().toString().equals(detail.getString(R.string.share_review_heading)));
        Map<String, Object> stored = comments().get(comments().size() - 1);
        assertEquals(text.substring(0, 250).trim(), stored.get("content"));
        assertEquals("8", stored.get("rating"));

        window.findViewById(R.id.whats_app_btn).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("Ana rated 8 for Harbor Lights on MovieSite") && message.contains(text.substring(0, 240)));
        window.findViewById(R.id.MR_cancel_btn).performClick();

        // The next catalogue brings the comment back: the window opens on it.
        Account.catalogue();
        Dialog again = rate(detail);
        assertEquals("8", ((TextView) again.findViewById(R.id.MR_rating_text)).getText().toString());
        assertEquals(stored.get("content"), ((EditText) again.findViewById(R.id.MR_write_review_edit_text)).getText().toString());
    }

    /** Turned, the detail screen closes the popup, which lost its movie, and a tap opens a new one. */
    @Test
    public void turningTheScreenClosesThePopup() throws Exception {
        Intent intent = new Intent(app(), MovieDetailActivity.class).putExtra("lanlaLin:movie_detail_data_key", MOVIE);
        ActivityController<MovieDetailActivity> c = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        rate(c.get());
        MovieDetailActivity turned = c.recreate().get();
        idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("rate"));
        assertTrue(rate(turned).isShowing());
    }

    /** A session the server no longer knows (codes 495, 498, 499) ends at the login screen without the saved password. */
    @Test
    public void lostSessionSendsTheUserToLogIn() throws Exception {
        MovieDetailActivity detail = Account.detail(MOVIE);
        Dialog window = rate(detail);
        StandInServer.reset();
        window.findViewById(R.id.MR_next).performClick();
        assertEquals(VLoginActivity.class.getName(), started(detail).getComponent().getClassName());
        assertNull(Utility.getStringValueFromSharedPrefernce(detail, "lanlaLin:password_key"));
        assertTrue(detail.isFinishing());
    }
}
