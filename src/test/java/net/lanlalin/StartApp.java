package net.lanlalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanlalin.utils.Utility;

import org.acra.ACRA;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the stand-in backend, then TEApplication and the launcher activity
 * that the manifest names, and prints what the screen shows. Also the launch's test (with the saved
 * user's 3 s splash before the home screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TEApplication);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        VLoginActivity login = (VLoginActivity) launcher(app);
        String screen = screen(login);
        System.out.println("--- the launcher: " + login.getClass().getSimpleName() + " ---\n" + screen);
        assertTrue(screen.contains(login.getString(R.string.sign_up_text)) && screen.contains("Version 2.34"));
        assertTrue(login.findViewById(R.id.LS_user_name).isShown());
        assertFalse(login.findViewById(R.id.LS_splash_layout).isShown());
        assertNotNull(login.mKeyStore);
        assertNotNull(login.mFragment);
        for (int i = 0; i < 200 && !launchLogged(); i++) Thread.sleep(100);
        assertTrue(launchLogged());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ACRA.isInitialised());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(TEApplication.MUSIC_CHANNEL_ID));
        assertFalse(FirebaseApp.getApps(app).isEmpty());

        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:username_key", "ana@acct.example");
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:password_key", "secret-42");
        Activity again = launcher(app);
        System.out.println("--- the launcher with a saved user ---\n" + screen(again));
        assertTrue(again.findViewById(R.id.LS_splash_layout).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(again).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(again).getNextStartedActivity();
        System.out.println("--- 3 s later it opens " + next.getComponent().getShortClassName());
        assertEquals(NewHomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    static boolean launchLogged() {
        for (Map<String, Object> e : StandInServer.records("events")) if ("app".equals(e.get("type")) && "app_launch".equals(e.get("event"))) return true;
        return false;
    }

    /** The activity behind the manifest's MAIN/LAUNCHER entry (an alias picked by SDK level), started and shown. */
    static Activity launcher(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        Class<? extends Activity> c = Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The texts a person sees, top to bottom; an empty field shows its hint in brackets. */
    static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : v instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (s.toString().trim().length() > 0) sb.append(s.toString().trim()).append('\n');
        }
        if (v instanceof ImageView && v.getContentDescription() != null) sb.append("(picture: ").append(v.getContentDescription()).append(")\n");
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        int from = 0;
        // a later child with a background that fills its parent hides the ones before it (the splash)
        for (int i = g.getChildCount() - 1; i > 0 && from == 0; i--) {
            View c = g.getChildAt(i);
            if (c.isShown() && c.getBackground() != null && g.getWidth() > 0 && c.getWidth() == g.getWidth() && c.getHeight() == g.getHeight()) from = i;
        }
        for (int i = from; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
    }
}
