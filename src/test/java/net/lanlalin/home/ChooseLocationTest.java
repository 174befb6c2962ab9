package net.lanlalin.home;

import android.app.Activity;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanlalin.LocationActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.DataModel;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A place chosen on LocationActivity, opened from the home screen, and the catalogue reloaded there. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest {
    @Before
    public void setUp() throws Exception {
        CatalogueTest.signedIn(CatalogueTest.AUSTIN_LAT, CatalogueTest.AUSTIN_LNG);
    }

    /** LocationActivity as the home screen's location button opens it, for a result. */
    static LocationActivity open(NewHomeScreen home) {
        home.findViewById(R.id.location_btn).performClick();
        ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewHomeScreen.LOCATION_REQUEST, req.requestCode);
        return Robolectric.buildActivity(LocationActivity.class, req.intent).setup().get();
    }

    /** Once the place is chosen, hands the result back to the home screen and waits for its catalogue. */
    static void back(NewHomeScreen home, LocationActivity loc) throws Exception {
        Accounts.await(loc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
        shadowOf(home).receiveResult(loc.getIntent(), Activity.RESULT_OK, shadowOf(loc).getResultIntent());
        CatalogueTest.loaded(home);
    }

    @Test
    public void searchedCityOrCurrentPlaceComesBackAndTheCatalogueReloadsThere() throws Exception {
        NewHomeScreen home = CatalogueTest.home();
        assertEquals("Hilltop Screens;", CatalogueTest.theaters(home));

        LocationActivity loc = open(home);
        ((EditText) loc.findViewById(R.id.etSearch)).setText("San Di");
        ListView list = loc.findViewById(R.id.result_list);
        Accounts.await(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("San Diego, CA, USA", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        list.performItemClick(row, 0, 0);
        back(home, loc);
        assertEquals("San Diego, CA, USA", ((TextView) home.findViewById(R.id.HS_location_text)).getText().toString());
        assertEquals(32.7157, Utility.getDoubleValueFromSharedPrefernce(home, "lanlalin:location_selection_lat_key"), 1e-6);
        assertEquals("Harborview Cinemas;", CatalogueTest.theaters(home));

        loc = open(home);
        loc.findViewById(R.id.CS_current_city_layout).performClick();
        shadowOf(loc.getSystemService(LocationManager.class)).simulateLocation(Accounts.place(CatalogueTest.AUSTIN_LAT, CatalogueTest.AUSTIN_LNG));
        back(home, loc);
        assertEquals(CatalogueTest.AUSTIN_LNG, Utility.getDoubleValueFromSharedPrefernce(home, "lanlalin:location_selection_lng_key"), 1e-6);
        assertEquals("Hilltop Screens;", CatalogueTest.theaters(home));
    }

    /** The place on the list's first row, or "" while it is empty. */
    static String first(ListView list) {
        if (list.getAdapter().getCount() == 0) return "";
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void aRecentPlaceTappedAfterASearchIsTheOneRemembered() throws Exception {
        NewHomeScreen home = CatalogueTest.home();
        DataModel sanDiego = new DataModel();
        sanDiego.setPlaceId("san-diego");
        sanDiego.setCity("San Diego, CA, USA");
        DBStore.getInstance(home).addRecentSearch(sanDiego);

        LocationActivity loc = open(home);
        EditText search = loc.findViewById(R.id.etSearch);
        search.setText("Aus");
        ListView list = loc.findViewById(R.id.result_list);
        Accounts.await(() -> "Austin, TX, USA".equals(first(list)));
        // leaving the field brings the recent places back
        search.getOnFocusChangeListener().onFocusChange(search, false);
        Accounts.await(() -> "San Diego, CA, USA".equals(first(list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        back(home, loc);
        assertEquals(32.7157, Utility.getDoubleValueFromSharedPrefernce(home, "lanlalin:location_selection_lat_key"), 1e-6);
        for (DataModel m : DBStore.getInstance(home).getRecentSearch()) assertEquals("San Diego, CA, USA", m.getCity());
    }
}
