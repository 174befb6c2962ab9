/*
 * Interface with one no-argument method, cancelSync, for implementers.
 */
package net.lanlalin.utils;

public interface CancelSynctListener {
    void cancelSync();
}
