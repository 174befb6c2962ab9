/*
 * Plain serializable holder for one movie record: fields that look server-supplied (id, title,
 * comments, custom fields, thumbnails) sit beside values set later on the device, such as file
 * paths, downloaded language, sync coordinates, pause time and header text. Each accessor reads or
 * writes one field directly, with no validation or copying, so lists and nested objects passed to
 * a setter stay shared with the caller. Equality rests on the numeric id alone, so two instances
 * with different titles or paths still compare equal when their ids match.
 */
package net.lanlalin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MoviePost implements Serializable {

	/**
	 * Fixed stream version; changing it makes Java serialization reject previously written
	 * instances with InvalidClassException.
	 */
	private static final long serialVersionUID = 2103149390301291878L;
	private long id;
	private String title;
	private ArrayList<MovieComment> comments;
	private MovieCustomField custom_fields;
	/**
	 * Stored separately from the comments list and never derived from it, so setting one does not
	 * update the other.
	 */
	private int comment_count;
	private String nativePath;
	private String indexPath;
	private TheaterThumbnail thumbnail_images;
	private long theaterId;
	private long downloadedShowTime;
	private String trackExt;
	private String theaterLat;
	private String theaterLong;
	private String movieDownloadedLanguage;
	private String movieDownloadedLanguageLabel;
	private String sharingMovieImagePath;
	private ArrayList<String> downloadedLanguages;
	/**
	 * Starts false; its getter is named is_anywhere() rather than following the isXxx bean
	 * pattern.
	 */
	private boolean is_anywhere = false;
	private long downloadedOnTimeStamp;
	/**
	 * The sync latitude, longitude and start time start at 0 until set, so a 0 read back looks the
	 * same as a 0 stored on purpose.
	 */
	private double synLatitude = 0;
	private double syncLongitude =0;
	private long syncStartTime =0;
	private String srtFilePath;
	public String getSrtFilePath() {
		return srtFilePath;
	}

	public void setSrtFilePath(String srtFilePath) {
		this.srtFilePath = srtFilePath;
	}

	private boolean downloaded;
	/**
	 * Pause time starts at 0 and the header text at null until their setters run.
	 */
	private long  pauseTime = 0;
	private String headerText = null;

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public long getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public double getSynLatitude() {
		return synLatitude;
	}

	public void setSynLatitude(double synLatitude) {
		this.synLatitude = synLatitude;
	}

	public double getSyncLongitude() {
		return syncLongitude;
	}

	public void setSyncLongitude(double syncLongitude) {
		this.syncLongitude = syncLongitude;
	}

	public long getSyncStartTime() {
		return syncStartTime;
	}

	public void setSyncStartTime(long syncStartTime) {
		this.syncStartTime = syncStartTime;
	}



	public long getDownloadedOnTimeStamp() {
		return downloadedOnTimeStamp;
	}

	public void setDownloadedOnTimeStamp(long downloadedOnTimeStamp) {
		this.downloadedOnTimeStamp = downloadedOnTimeStamp;
	}



	public String getTheaterLat() {
		return theaterLat;
	}

	public void setTheaterLat(String theaterLat) {
		this.theaterLat = theaterLat;
	}

	public String getTheaterLong() {
		return theaterLong;
	}

	public void setTheaterLong(String theaterLong) {
		this.theaterLong = theaterLong;
	}

	public String getMovieDownloadedLanguage() {
		return movieDownloadedLanguage;
	}

	public void setMovieDownloadedLanguage(String movieDownloadedLanguage) {
		this.movieDownloadedLanguage = movieDownloadedLanguage;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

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

	/**
	 * Returns the stored list itself, so a caller adding or removing comments changes this post
	 * directly.
	 */
	public ArrayList<MovieComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<MovieComment> comments) {
		this.comments = comments;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public MovieCustomField getCustom_fields() {
		return custom_fields;
	}

	public void setCustom_fields(MovieCustomField custom_fields) {
		this.custom_fields = custom_fields;
	}
	/**
	 * Only the id decides equality: a post with id 42 equals any other MoviePost with id 42,
	 * whatever its title, paths or language.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		// Anything that is not a MoviePost, or a subclass of it, is never equal, even if it
		// carries the same id value.
		if (!(o instanceof MoviePost))
			return false;
		return this.id == ((MoviePost) o).id;
	}

	public String getTrackExt() {
		return trackExt;
	}

	public void setTrackExt(String trackExt) {
		this.trackExt = trackExt;
	}

	public boolean is_anywhere() {
		return is_anywhere;
	}

	public void setIs_anywhere(boolean is_anywhere) {
		this.is_anywhere = is_anywhere;
	}

	public long getTheaterId() {
		return theaterId;
	}

	public void setTheaterId(long theaterId) {
		this.theaterId = theaterId;
	}

	public long getDownloadedShowTime() {
		return downloadedShowTime;
	}

	public void setDownloadedShowTime(long downloadedShowTime) {
		this.downloadedShowTime = downloadedShowTime;
	}

	public String getSharingMovieImagePath() {
		return sharingMovieImagePath;
	}

	public void setSharingMovieImagePath(String sharingMovieImagePath) {
		this.sharingMovieImagePath = sharingMovieImagePath;
	}

	/**
	 * The list is handed back by reference, so edits made through it change this post's recorded
	 * languages.
	 */
	public ArrayList<String> getDownloadedLanguages() {
		return downloadedLanguages;
	}

	public void setDownloadedLanguages(ArrayList<String> downloadedLanguages) {
		this.downloadedLanguages = downloadedLanguages;
	}

	public String getMovieDownloadedLanguageLabel() {
		return movieDownloadedLanguageLabel;
	}

	public void setMovieDownloadedLanguageLabel(
			String movieDownloadedLanguageLabel) {
		this.movieDownloadedLanguageLabel = movieDownloadedLanguageLabel;
	}

	/**
	 * Static, so the stream version can be read without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
