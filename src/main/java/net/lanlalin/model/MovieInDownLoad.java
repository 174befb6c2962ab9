/*
 * Keeps a mutable record of values about one download: a theater id and coordinates, a show time,
 * the selected audio type, a content type, an srtUrl, the track extension, track and index
 * checksums, a language code and label, a movie id, two download references and an anywhere flag.
 * It implements neither Serializable nor Parcelable, and every accessor stores or returns its
 * value unchanged.
 */
package net.lanlalin.model;

public class MovieInDownLoad {
	/**
	 * theaterId, showTime, movieId and both download references are longs that read as 0 until
	 * set, so a 0 cannot be told apart from an unset value.
	 */
	private long theaterId;
	private long showTime;
	private String audioTypeSelected;
	/**
	 * contentType is a bare int with no range check, so any value is accepted.
	 */
	private int contentType;
	private String srtUrl;
	private String trackChecksum;
	private String indexChecksum;
	private String movieDownloadingLanguage;
	private String movieDownloadingLanguageLabel;
	private long movieId;
	/**
	 * downloadRefrence and downloadSecondRef are independent longs; setting one leaves the other
	 * unchanged.
	 */
	private long downloadRefrence;
	private long downloadSecondRef;
	/**
	 * The coordinates are Strings, and nothing here checks that they parse as numbers, so callers
	 * must convert them.
	 */
	private String theaterLat;
	private String theaterLong;
	private String trackExt;
	/**
	 * is_anywhere starts false; its getter is is_anywhere() while its setter is setIs_anywhere().
	 */
	private boolean is_anywhere=false;


	public long getTheaterId() {
		return theaterId;
	}
	public void setTheaterId(long theaterId) {
		this.theaterId = theaterId;
	}
	public long getShowTime() {
		return showTime;
	}
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}
	public String getAudioTypeSelected() {
		return audioTypeSelected;
	}
	public void setAudioTypeSelected(String audioTypeSelected) {
		this.audioTypeSelected = audioTypeSelected;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getSrtUrl() {
		return srtUrl;
	}
	public void setSrtUrl(String srtUrl) {
		this.srtUrl = srtUrl;
	}

	public String getTrackChecksum() {
		return trackChecksum;
	}
	public void setTrackChecksum(String trackChecksum) {
		this.trackChecksum = trackChecksum;
	}
	public String getIndexChecksum() {
		return indexChecksum;
	}
	public void setIndexChecksum(String indexChecksum) {
		this.indexChecksum = indexChecksum;
	}
	public String getMovieDownloadingLanguage() {
		return movieDownloadingLanguage;
	}
	public void setMovieDownloadingLanguage(String movieDownloadingLanguage) {
		this.movieDownloadingLanguage = movieDownloadingLanguage;
	}
	public long getMovieId() {
		return movieId;
	}
	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}
	public long getDownloadRefrence() {
		return downloadRefrence;
	}
	public void setDownloadRefrence(long downloadRefrence) {
		this.downloadRefrence = downloadRefrence;
	}
	public long getDownloadSecondRef() {
		return downloadSecondRef;
	}
	public void setDownloadSecondRef(long downloadSecondRef) {
		this.downloadSecondRef = downloadSecondRef;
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

	public String getMovieDownloadingLanguageLabel() {
		return movieDownloadingLanguageLabel;
	}

	public void setMovieDownloadingLanguageLabel(String movieDownloadingLanguageLabel) {
		this.movieDownloadingLanguageLabel = movieDownloadingLanguageLabel;
	}
}
