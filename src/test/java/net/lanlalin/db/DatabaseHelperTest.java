package net.lanlalin.db;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {
    @Test
    public void openCreatesTheTables() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication()).open();
        Cursor c = helper.getDataFromDB("SELECT name FROM sqlite_master WHERE type='table' AND name='" + DatabaseHelper.DOWNLOADED_MOVIE_TABLE + "'");
        assertTrue(c.moveToFirst());
        c.close();
    }
}
