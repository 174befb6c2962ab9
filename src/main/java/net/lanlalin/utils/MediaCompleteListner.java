/*
 * Callback contract with three no-argument notifications for media playback events.
 */
package net.lanlalin.utils;

public interface MediaCompleteListner {
    void mediaCompleted();
    void syncClosed();
    void updateContentOnIntrupt();
}
