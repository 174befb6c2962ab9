package net.lanlalin.download;

import android.app.Application;
import android.content.Intent;

import net.lanlalin.AppTestSupport;
import net.lanlalin.utils.LanguageTrackDownloadService;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

/** LanguageTrackDownloadService fetches each language's sync-prompt voice unless its MD5 equals the server's ETag. */
@RunWith(RobolectricTestRunner.class)
public class SyncVoiceDownloadTest {
    private static final String[] KEYS = {"english", "spanish", "korean", "chinese", "portuguese"};
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private void run() {
        Robolectric.buildIntentService(LanguageTrackDownloadService.class, new Intent(app, LanguageTrackDownloadService.class)).create().handleIntent();
    }

    @Test
    public void voicesAreFetchedAndRefetchedOnlyWhenChanged() throws Exception {
        run();
        for (String key : KEYS) {
            String path = Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sync_in_progress_local_path_" + key);
            assertTrue(key, path != null && new File(path).length() > 1000);
        }
        File english = new File(Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sync_in_progress_local_path_english"));
        File spanish = new File(Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sync_in_progress_local_path_spanish"));
        String spanishMd5 = Utility.getMD5Checksum(spanish.getPath());
        assertNotEquals(spanishMd5, Utility.getMD5Checksum(english.getPath()));
        english.setLastModified(1000);
        try (FileOutputStream out = new FileOutputStream(spanish)) {
            out.write("not the voice".getBytes("UTF-8"));
        }
        run();
        assertEquals("same ETag: left alone", 1000, english.lastModified());
        assertEquals("changed file: fetched again", spanishMd5, Utility.getMD5Checksum(spanish.getPath()));
    }
}
