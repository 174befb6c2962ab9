package net.lanlalin.utils;

/**
 * Callbacks for choosing a show with its booking start and for a completed booking.
 */
public interface ShowSelectedListener {
    void showSelected(long showId, long bookingStartTimestamp);
    void movieBooked(long bookingId);
}
