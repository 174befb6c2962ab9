package net.lanlalin;

import net.lanlalin.utils.TELogsUpdateEngine;

/**
 * Robolectric's application for every test, found by its name: each test starts the app as a new
 * process would, without the log engine that an earlier test's application built.
 */
public class TestTEApplication extends TEApplication {
    @Override
    public void onCreate() {
        TELogsUpdateEngine.INSTANCE = null;
        super.onCreate();
    }
}
