package net.lanlalin.services;

import android.app.Application;
import android.content.Intent;

import net.lanlalin.AppTestSupport;
import net.lanlalin.db.DBStore;
import net.lanlalin.utils.CriticalVersionCheckService;
import net.lanlalin.utils.KeyUpdateService;
import net.lanlalin.utils.PushService;
import net.lanlalin.utils.ReferrerReceiver;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The install referrer kept and sent, the push token registered, the critical version asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReferrerVersionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DBStore.getInstance(app).close();
    }

    @Test
    public void referrerAndPushTokenReachTheServerAndTheVersionIsChecked() throws Exception {
        AppTestSupport.setUp();
        new ReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=cinema_poster"));
        // Firebase hands the push service a new token
        Robolectric.buildService(PushService.class).create().get().onNewToken("fcm-token-1");

        Robolectric.buildIntentService(KeyUpdateService.class, awaitStarted(KeyUpdateService.class)).create().startCommand(0, 1);
        await(() -> !StandInServer.records("devices").isEmpty());
        Map<String, Object> device = StandInServer.records("devices").get(0);
        assertEquals("fcm-token-1", device.get("fcm_registration_id"));
        assertEquals(Utility.getDeviceID(app), device.get("device_id"));
        assertEquals("utm_source=cinema_poster", device.get("referrer"));
        for (int i = 0; i < 50 && !Utility.getBooleanValueFromSharedPrefernce(app, "@lanlalin:is_device_reg_with_gcm"); i++) Thread.sleep(100);
        assertTrue(Utility.getBooleanValueFromSharedPrefernce(app, "@lanlalin:is_device_reg_with_gcm"));

        Robolectric.buildIntentService(CriticalVersionCheckService.class).create().startCommand(0, 1);
        boolean answered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[TE-DS]")) answered |= item.msg.equals("responseeee:::0");
        assertTrue(answered);
    }
}
