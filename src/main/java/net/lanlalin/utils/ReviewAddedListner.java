package net.lanlalin.utils;

/**
 * Callback reporting whether a review was added.
 */
public interface ReviewAddedListner {
    void isReviewAdded(boolean isAdded);
}
