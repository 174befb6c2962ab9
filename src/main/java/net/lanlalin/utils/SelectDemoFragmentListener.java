package net.lanlalin.utils;

/**
 * Callback with the position of the selected demo fragment.
 */
public interface SelectDemoFragmentListener {
    void onFragmentSelected(int position);
}
