package net.lanlalin.download;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.lanlalin.HomeAdVideoActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.FetchDownloadModel;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.utils.FetchDownloadService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.download.Fixture.*;
import static org.junit.Assert.*;

/** A show picked on the home screen, a language chosen in LanguageDownloadHelper's dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest {
    @Before
    public void setUp() throws Exception {
        signedIn(AWAY_LAT, AWAY_LNG);
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    @Test
    public void freeMovieIsAuthorisedAndItsDownloadStarts() throws Exception {
        NewHomeScreen home = startHome(false).get();
        setting(home, 1); // descriptive audio: the stand-in signs the track that was asked for
        pick(home, "Harbor Lights");
        choose(home, 201);
        FetchDownloadModel m = awaitStarted(FetchDownloadService.class).getParcelableExtra("FETCHDOWNLOADMODEL");
        assertTrue(m.getTrackUrl(), m.getTrackUrl().contains("/media/101/spa-desc.mp3?exp="));
        assertTrue(m.getFpiUrl(), m.getFpiUrl().contains("/media/101/index.fpi?exp="));
        assertTrue(m.getSyncVoiceUrl().endsWith("/syncaudio-es.mp3"));
        MovieInDownLoad row = DBStore.getInstance(app()).getDowloadingMovie(101);
        assertEquals(32, row.getTrackChecksum().length());
        assertEquals(32, row.getIndexChecksum().length());
        assertTrue(row.getSrtUrl().contains("/media/101/spa.srt?exp="));
        assertEquals(101, started(HomeAdVideoActivity.class).getLongExtra("movie_id", 0));
        assertEquals(500f, Utility.getFloatValueFromSharedPrefernce(app(), TheaterResponse.DOWNLOAD_DISTANCE_HEADPHONE_TH), 0f);
    }

    @Test
    public void paymentAndHeadphonesGateTheDownload() throws Exception {
        place(THEATER_LAT, THEATER_LNG);
        NewHomeScreen home = startHome(false).get();
        pick(home, "Cold Comet");
        choose(home, 201);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("unpaid: no message, no download", Utility.isCommonUtilDialogShowing());
        assertNull(DBStore.getInstance(app()).getDowloadingMovie(102).getTrackChecksum());

        StandInServer.setPaid(EMAIL, true);
        home.findViewById(R.id.download_btn).performClick();
        assertEquals(text(R.string.theater_inside_download_headphone_heading) + ": " + text(R.string.theater_inside_download_headphone_message), alert());
        ok();
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        home.findViewById(R.id.download_btn).performClick();
        Intent service = awaitStarted(FetchDownloadService.class);
        assertTrue(((FetchDownloadModel) service.getParcelableExtra("FETCHDOWNLOADMODEL")).getTrackUrl().contains("/media/102/spa.mp3?exp="));
    }

    @Test
    public void eachRefusalHasItsMessage() throws Exception {
        NewHomeScreen home = startHome(false).get();
        pick(home, "Harbor Lights");
        storage(0);
        choose(home, 201);
        assertEquals(text(R.string.download_not_complete_heading) + ": " + text(R.string.download_not_complete_message), alert());
        ok();
        storage(1 << 20);
        choose(home, 203);
        assertEquals(text(R.string.download_failed_heading) + ": Track for Harbor Lights is unavailable", alert());
        ok();
        StandInServer.reset();
        choose(home, 201);
        assertEquals(text(R.string.connection_not_found_heading) + ": " + text(R.string.connection_not_found_message), alert());
        assertNull(DBStore.getInstance(app()).getDowloadingMovie(101).getTrackChecksum());
    }
}
