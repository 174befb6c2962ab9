package net.lanlalin.profile;

import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.model.Language;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static net.lanlalin.account.Accounts.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app language from the home menu's PrefferedLanguageWindow, kept as the locale that the app reads. */
@RunWith(RobolectricTestRunner.class)
public class PreferredLanguageTest {
    @Before
    public void setUp() throws Exception {
        Account.signUp(true);
    }

    @After
    public void tearDown() {
        Account.tearDown();
        Locale.setDefault(Locale.US);
    }

    /** The user's language (eng) starts as locale en and is marked; picking Spanish makes the locale es. */
    @Test
    public void chosenLanguageBecomesTheAppLocale() throws Exception {
        ActivityController<NewHomeScreen> c = Account.home();
        NewHomeScreen home = c.get();
        assertEquals("en", Utility.getStringValueFromSharedPrefernce(home, "@lanlalin:current_locale_selected"));
        home.openMenuItem(1);
        idle();
        // Turned, the screen closes the window, which lost its list; the menu opens it again.
        home = c.recreate().get();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("language"));
        home.openMenuItem(1);
        idle();
        DialogFragment window = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("language");
        ListView list = window.getDialog().findViewById(R.id.language_list);
        shadowOf(list).populateItems();
        int red = ContextCompat.getColor(home, R.color.dialog_red), spanish = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((Language) list.getItemAtPosition(i)).getLanguage();
            if (name.equals("Spanish")) spanish = i;
            TextView row = (TextView) list.getChildAt(i);
            if (name.equals("English")) assertEquals(red, row.getCurrentTextColor());
            else assertNotEquals(name, red, row.getCurrentTextColor());
        }
        shadowOf(list).performItemClick(spanish);
        idle();
        assertEquals("es", Utility.getStringValueFromSharedPrefernce(home, "@lanlalin:current_locale_selected"));
        assertEquals("es", Locale.getDefault().getLanguage());
    }
}
