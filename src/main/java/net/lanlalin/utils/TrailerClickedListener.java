/*
 * Callback that receives the trailer the user selected.
 */
package net.lanlalin.utils;

import net.lanlalin.model.VideoTrailers;

public interface TrailerClickedListener {
	public void trailerClicked(VideoTrailers trailer);
}
