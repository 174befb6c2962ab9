/*
 * Keeps the subtitle list in step with playback. Each run compares the player's position with the
 * subtitle at the helper's topIndex, and once that subtitle is current or already past, it hands
 * the next subtitle to the adapter and moves topIndex forward. All state lives in SyncHelper
 * (list, adapter, list view, topIndex, animateTime, handler); this task only reads and updates it.
 * The finally block reposts the helper's srtTimerThread, so the check repeats after a step, after
 * no step, and after a caught exception.
 */
package net.lanlalin.utils;

import android.os.Handler;

import net.lanlalin.model.Subtitle;

class SubtitleScrollTask implements Runnable {
    final SyncHelper helper;

    SubtitleScrollTask(SyncHelper helper) {
        this.helper = helper;
    }

    public void run() {
        // Each run starts from the 3000 ms default; only the in-window branch lowers it.
        this.helper.animateTime = 3000;
        try {
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                long mediaPlayerCurrentPosition = (long)MusicService.mediaPlayer.getCurrentPosition();
                // A later subtitle must exist, so reaching the last subtitle stops the stepping. A
                // position earlier than the current subtitle's start time changes nothing.
                if (this.helper.subtitlePosts != null && this.helper.subtitlePosts.size() > this.helper.topIndex + 1 && this.helper.adapter != null) {
                    if (mediaPlayerCurrentPosition >= ((Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex)).getmFromTime() && mediaPlayerCurrentPosition <= ((Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex)).getmToTime()) {
                        // Reads topIndex + 1, which the size check above keeps inside the list.
                        this.helper.adapter.refreshList(this.helper.topIndex, (Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex + 1));
                        // The scroll duration is the gap between the two start times, capped at
                        // 3000 ms. Starts of 10000 and 11500 give 1500; starts of 10000 and 15000
                        // give 3000.
                        this.helper.animateTime = (int)(((Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex + 1)).getmFromTime() - ((Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex)).getmFromTime());
                        if (this.helper.animateTime > 3000) {
                            this.helper.animateTime = 3000;
                        }
                        // For topIndex 0 and 1, the list scrolls to row 1 or row 2 and then
                        // topIndex advances. From 2 on, topIndex advances first, and the scroll to
                        // the new index is posted to the UI thread, which reads topIndex when it
                        // runs.
                        switch (this.helper.topIndex) {
                            case 0:
                                this.helper.subtitleListView.smoothScrollToPositionFromTop(1, 0, this.helper.animateTime);
                                this.helper.topIndex = this.helper.topIndex + 1;
                                break;
                            case 1:
                                this.helper.subtitleListView.smoothScrollToPositionFromTop(2, 0, this.helper.animateTime);
                                this.helper.topIndex = this.helper.topIndex + 1;
                                break;
                            default:
                                this.helper.topIndex = this.helper.topIndex + 1;
                                this.helper.activity.runOnUiThread(() -> {
                                    this.helper.subtitleListView.smoothScrollToPositionFromTop(this.helper.topIndex, 0, this.helper.animateTime);
                                });
                        }
                    } else if (mediaPlayerCurrentPosition > ((Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex)).getmToTime()) {
                        // Playback has already passed the current subtitle, so the next one is
                        // refreshed and topIndex advances without scrolling. A jump forward is
                        // therefore caught up one subtitle per tick.
                        this.helper.adapter.refreshList(this.helper.topIndex, (Subtitle)this.helper.subtitlePosts.get(this.helper.topIndex + 1));
                        this.helper.topIndex = this.helper.topIndex + 1;
                    }
                }
            }
        }catch (IllegalStateException illegalStateException){
            // ignored; the next tick tries again
        }
        catch (NullPointerException nullPointerException){
            // A NullPointerException in any helper field rebuilds the list view through
            // initListView.
            nullPointerException.printStackTrace();
            this.helper.initListView();
        }
        finally {
            // new Handler() binds to the looper of the thread running this task. The 1 ms delay
            // makes the polling nearly continuous.
            if (this.helper.srtHandler == null) {
                this.helper.srtHandler = new Handler();
                this.helper.srtHandler.removeCallbacks(this.helper.srtTimerThread);
                this.helper.srtHandler.postDelayed(this.helper.srtTimerThread, 1);
            } else {
                this.helper.srtHandler.postDelayed(this.helper.srtTimerThread, 1);
            }
        }
    }
}
