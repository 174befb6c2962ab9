/*
 * Holds a single MultiAdvertisementPost reference, null until set, behind one getter and setter
 * pair.
 */
package net.lanlalin.model;

public class VastBannerModel {

	private MultiAdvertisementPost advertisementPost;

	public MultiAdvertisementPost getAdvertisementPost() {
		return advertisementPost;
	}

	public void setAdvertisementPost(MultiAdvertisementPost advertisementPost) {
		this.advertisementPost = advertisementPost;
	}
}
