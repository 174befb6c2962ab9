/*
 * Two no-argument callbacks, dateChange and sameDateClicked, left to implementers.
 */
package net.lanlalin.utils;

public interface DateChangeListner {

    void dateChange();
    void sameDateClicked();

}
