package net.lanlalin.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.lanlalin.FaqAcitivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.TermActivity;
import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ and the terms, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FaqAndTermsTest {
    @Before
    public void setUp() throws Exception {
        CatalogueTest.signedIn(CatalogueTest.AUSTIN_LAT, CatalogueTest.AUSTIN_LNG);
    }

    @Test
    public void faqsAreFetchedCachedAndListedAndTheTermsShowReadOnly() throws Exception {
        NewHomeScreen home = CatalogueTest.home();
        CatalogueTest.menu(home, 3);
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(FaqAcitivity.class.getName(), faq.getComponent().getClassName());
        FaqAcitivity f = Robolectric.buildActivity(FaqAcitivity.class, faq).setup().get();
        ListView list = f.findViewById(R.id.question_list);
        Accounts.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("How do I hear the film in my language?", ((TextView) first.findViewById(R.id.faq_question)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.faq_answer)).getText().toString().startsWith("Pick a show"));
        assertEquals(2, DBStore.getInstance(Accounts.app()).getFaq("en").size());

        CatalogueTest.menu(home, 4);
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertTrue(terms.getBooleanExtra(TermActivity.IS_LOGIN_REQUEST_KEY, false));
        TermActivity t = Robolectric.buildActivity(TermActivity.class, terms).setup().get();
        assertFalse(t.findViewById(R.id.TNP_accept_decline_layout).isShown());
        WebView web = t.findViewById(R.id.webView);
        Accounts.await(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>Terms and privacy</h1>"));
    }
}
