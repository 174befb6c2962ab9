/*
 * Callback telling its implementer to close its screen.
 */
package net.lanlalin.utils;

public interface TryTECompleteListener {
	public void finishScreen();
}
