package net.lanlalin.account;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with email and password on the login screen, and a change of user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String ANA = "ana@acct.example", BEN = "ben@acct.example";
    final Application app = Accounts.app();

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
    }

    @Test
    public void firstLogInOnThePhoneGoesHomeAfterAnEmptyPasswordIsRefused() throws Exception {
        Accounts.signUp(ANA);
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:username_key", null);
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:password_key", null);
        VLoginActivity a = Robolectric.buildActivity(VLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.LS_user_name)).setText(ANA);
        a.findViewById(R.id.LS_sign_in_btn).performClick();
        AlertDialog d = Accounts.common();
        assertEquals(a.getString(R.string.invalid_password_message), Accounts.message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) a.findViewById(R.id.LS_user_password)).setText(Accounts.PASS);
        a.findViewById(R.id.LS_sign_in_btn).performClick();
        Intent home = Accounts.started(a);
        assertEquals(NewHomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("@lanlalin:is_login_request_key", false));
        assertTrue(a.isFinishing());
        assertEquals(ANA, Accounts.pref("lanlaLin:username_key"));
        assertEquals(Accounts.PASS, Accounts.pref("lanlaLin:password_key"));
        assertEquals(ANA, DBStore.getInstance(app).getUserLogInDetail().getEmail());
    }

    @Test
    public void changeOfUserDeletesTheLastUsersDownloads() throws Exception {
        Accounts.signUp(BEN);
        Accounts.signUp(ANA);
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:password_key", null);
        File track = downloaded(7);
        VLoginActivity a = Robolectric.buildActivity(VLoginActivity.class).setup().get();
        EditText user = a.findViewById(R.id.LS_user_name);
        assertEquals(ANA, user.getText().toString());

        user.setText(BEN);
        ((EditText) a.findViewById(R.id.LS_user_password)).setText(Accounts.PASS);
        a.findViewById(R.id.LS_sign_in_btn).performClick();
        AlertDialog warning = Accounts.common();
        assertEquals(a.getString(R.string.differet_user_message), Accounts.message(warning));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewHomeScreen.class.getName(), Accounts.started(a).getComponent().getClassName());
        assertTrue(DBStore.getInstance(app).getDownloadedMovieList().isEmpty());
        assertFalse(track.exists());
        assertEquals(BEN, Accounts.pref("lanlaLin:username_key"));
    }

    /** A finished download as FetchDownloadService and checkAndUpdateDownloadedMovies leave it: a status-2 row and its files. */
    File downloaded(long id) throws Exception {
        File dir = new File(app.getFilesDir(), "obk");
        dir.mkdirs();
        File track = new File(dir, id * 3 + "track_" + id + ".mp3"), index = new File(dir, id * 3 + "index_" + id + ".fpi");
        for (File f : new File[]{track, index}) try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[64]); }
        MovieInDownLoad m = new MovieInDownLoad();
        m.setMovieId(id);
        m.setMovieDownloadingLanguage("spa");
        MoviePost p = new MoviePost();
        p.setId(id);
        p.setTitle("Movie " + id);
        DBStore db = DBStore.getInstance(app);
        db.addMovieInDownload(m, p, 1);
        ContentValues v = new ContentValues();
        v.put("native_path", track.getPath());
        v.put("index_path", index.getPath());
        v.put("set_file_path", "");
        v.put("status", 2);
        db.updateDownloadedMovie(v, id);
        assertEquals(1, db.getDownloadedMovieList().size());
        return track;
    }
}
