package net.lanlalin.profile;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.lanlalin.HomeAdVideoActivity;
import net.lanlalin.MovieDetailActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.fragment.SurveyFragmentWindow;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.idle;
import static net.lanlalin.account.Accounts.ok;
import static net.lanlalin.account.Accounts.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The survey that getValidUrl makes mandatory for a download, answered on the home screen and sent. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Before
    public void setUp() throws Exception {
        Account.signUp(true);
    }

    @After
    public void tearDown() {
        Account.tearDown();
    }

    @Test
    public void mandatorySurveyIsAnsweredAndSent() throws Exception {
        // Harbor Lights (101), chosen on its detail screen over the home screen: its track comes with a mandatory survey.
        ActivityController<NewHomeScreen> c = Account.home();
        NewHomeScreen home = c.get();
        c.pause();
        MovieDetailActivity detail = Account.detail(101);
        detail.showSelected(System.currentTimeMillis() + 3600000, 201);
        detail.findViewById(R.id.download_btn).performClick();
        ok(); // Spanish is not the user's language: download anyway
        assertEquals(HomeAdVideoActivity.class.getName(), started(detail).getComponent().getClassName());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("survey"));
        c.resume();
        idle();
        DialogFragment window = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("survey");
        Dialog d = window.getDialog();

        ((ViewGroup) d.findViewById(R.id.MD_theater_time_buttons_layout)).getChildAt(1).performClick(); // "Mostly"
        idle();
        d.findViewById(R.id.yes_icon).performClick();
        idle();
        d.findViewById(R.id.next_layout).performClick(); // the number left empty
        assertEquals(View.VISIBLE, d.findViewById(R.id.error_message).getVisibility());
        assertEquals(home.getString(R.string.survey_answer_missing), ((TextView) d.findViewById(R.id.error_message)).getText().toString());
        assertEquals(2, ((SurveyFragmentWindow) window).qPos);
        ((EditText) d.findViewById(R.id.number_input_type_answer)).setText("9");
        d.findViewById(R.id.next_layout).performClick();
        idle();
        d.findViewById(R.id.next_date_layout).performClick(); // today, as the picker shows
        idle();
        ((EditText) d.findViewById(R.id.text_input_type_answer)).setText("Clear voices");
        d.findViewById(R.id.next_text_label).performClick();

        await(() -> !StandInServer.records("surveys").isEmpty());
        Map<String, Object> sent = StandInServer.records("surveys").get(0);
        assertEquals(7L, ((Number) sent.get("survey_id")).longValue());
        assertEquals(101L, ((Number) sent.get("movie_id")).longValue());
        Map<Long, Object> answers = new HashMap<>();
        for (Object o : (List<?>) sent.get("answers")) answers.put(((Number) ((Map<?, ?>) o).get("ques_id")).longValue(), ((Map<?, ?>) o).get("answer"));
        assertEquals("2", answers.get(1L));
        assertEquals("1", answers.get(2L));
        assertEquals("9", answers.get(3L));
        assertTrue(String.valueOf(answers.get(4L)), answers.get(4L) != null);
        assertEquals("Clear voices", answers.get(5L));
        await(() -> !window.isAdded());
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(home, "@lanlalin:show_survey_available_key"));
        c.pause().resume();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("survey"));
    }
}
