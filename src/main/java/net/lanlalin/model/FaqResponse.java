package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of the FAQ post list.
 */
public class FaqResponse {

	private ArrayList<FaqPost> posts;

	public ArrayList<FaqPost> getPosts() {
		return posts;
	}
}
