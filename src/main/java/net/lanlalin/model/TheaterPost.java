/*
 * Serializable theater entry that also carries advertisement data: id, title, custom fields,
 * thumbnails, a stored distance and ad flags, URLs and id. Sorting goes through the custom fields
 * to their geo coordinate, so order follows GeoCordinate's comparison rather than the stored
 * distance. Accessors set and read fields directly with no checks.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class TheaterPost implements Serializable,Comparable<TheaterPost>{
	private static final long serialVersionUID = 7901424091419431089L;
	private long id;
	private String title;
	private TheaterCustomField custom_fields;
	/**
	 * Only stored here and never computed; compareTo does not use it, so sorting does not follow
	 * this value unless GeoCordinate's own ordering matches it.
	 */
	private double distanceInMeter;
	private String adMediaUrl;
	private String adClickUrl;
	private TheaterThumbnail thumbnail_images;
	/**
	 * Both ad flags start false, and their setters are named setAd and setViewAd.
	 */
	private boolean isAd = false;
	private boolean isViewAd = false;
	private long adId;
	
	public TheaterThumbnail getThumbnail_images() {
		return thumbnail_images;
	}
	public void setThumbnail_images(TheaterThumbnail thumbnail_images) {
		this.thumbnail_images = thumbnail_images;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public TheaterCustomField getCustom_fields() {
		return custom_fields;
	}
	public void setCustom_fields(TheaterCustomField custom_fields) {
		this.custom_fields = custom_fields;
	}
	/**
	 * Chains this.custom_fields.compareTo to GeoCordinate; a post whose custom_fields or
	 * geoCordinate is null throws NullPointerException, so Collections.sort over a list holding
	 * one fails.
	 */
	public int compareTo(final TheaterPost post) {
		return this.custom_fields.compareTo(post.custom_fields);
	}
	
	public double getDistanceInMeter() {
		return distanceInMeter;
	}
	public void setDistanceInMeter(double distanceInMeter) {
		this.distanceInMeter = distanceInMeter;
	}
	public String getAdMediaUrl() {
		return adMediaUrl;
	}
	public void setAdMediaUrl(String adMediaUrl) {
		this.adMediaUrl = adMediaUrl;
	}
	public String getAdClickUrl() {
		return adClickUrl;
	}
	public void setAdClickUrl(String adClickUrl) {
		this.adClickUrl = adClickUrl;
	}
	public boolean isAd() {
		return isAd;
	}
	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}
	public boolean isViewAd() {
		return isViewAd;
	}
	public void setViewAd(boolean isViewAd) {
		this.isViewAd = isViewAd;
	}
	public long getAdId() {
		return adId;
	}
	public void setAdId(long adId) {
		this.adId = adId;
	}
	/**
	 * Static, so the stream version can be read without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
