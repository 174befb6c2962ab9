/*
 * Bundles the titles and URLs for a track, an fpi file and a sync voice, plus a movie's language,
 * id and name, so they can pass between Android components as a Parcelable. writeToParcel writes
 * the nine fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package net.lanlalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FetchDownloadModel implements Parcelable {

	private String trackTitle;
	private String trackUrl;
	private String fpiTitle;
	private String fpiUrl;
	private String syncVoiceTitle;
	private String syncVoiceUrl;
	private String movieInDownloadLanguage;
	private long movieInDownloadMovieID;
	private String movieInDownloadName;

	/**
	 * Reads must mirror writeToParcel exactly: eight strings and one long in eighth place. Reading
	 * any field out of turn shifts every later value or misreads the long.
	 */
	protected FetchDownloadModel(Parcel in) {
		trackTitle = in.readString();
		trackUrl = in.readString();
		fpiTitle = in.readString();
		fpiUrl = in.readString();
		syncVoiceTitle = in.readString();
		syncVoiceUrl = in.readString();
		movieInDownloadLanguage = in.readString();
		movieInDownloadMovieID = in.readLong();
		movieInDownloadName = in.readString();
	}

	/**
	 * Android reads this static CREATOR field to rebuild instances from a Parcel; newArray
	 * supplies typed arrays of the requested size.
	 */
	public static final Creator<FetchDownloadModel> CREATOR = new Creator<FetchDownloadModel>() {
		@Override
		public FetchDownloadModel createFromParcel(Parcel in) {
			return new FetchDownloadModel(in);
		}

		@Override
		public FetchDownloadModel[] newArray(int size) {
			return new FetchDownloadModel[size];
		}
	};

	/**
	 * Leaves every string null and the movie id 0 until setters run.
	 */
	public FetchDownloadModel(){

	}


	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}

	public String getFpiTitle() {
		return fpiTitle;
	}

	public void setFpiTitle(String fpiTitle) {
		this.fpiTitle = fpiTitle;
	}

	public String getFpiUrl() {
		return fpiUrl;
	}

	public void setFpiUrl(String fpiUrl) {
		this.fpiUrl = fpiUrl;
	}

	public String getSyncVoiceTitle() {
		return syncVoiceTitle;
	}

	public void setSyncVoiceTitle(String syncVoiceTitle) {
		this.syncVoiceTitle = syncVoiceTitle;
	}

	public String getSyncVoiceUrl() {
		return syncVoiceUrl;
	}

	public void setSyncVoiceUrl(String syncVoiceUrl) {
		this.syncVoiceUrl = syncVoiceUrl;
	}

	public String getMovieInDownloadLanguage() {
		return movieInDownloadLanguage;
	}

	public void setMovieInDownloadLanguage(String movieInDownloadLanguage) {
		this.movieInDownloadLanguage = movieInDownloadLanguage;
	}

	public long getMovieInDownloadMovieID() {
		return movieInDownloadMovieID;
	}

	public void setMovieInDownloadMovieID(long movieInDownloadMovieID) {
		this.movieInDownloadMovieID = movieInDownloadMovieID;
	}

	public String getMovieInDownloadName() {
		return movieInDownloadName;
	}

	public void setMovieInDownloadName(String movieInDownloadName) {
		this.movieInDownloadName = movieInDownloadName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor, so any field must be
		// added or moved in both places together.
		dest.writeString(trackTitle);
		dest.writeString(trackUrl);
		dest.writeString(fpiTitle);
		dest.writeString(fpiUrl);
		dest.writeString(syncVoiceTitle);
		dest.writeString(syncVoiceUrl);
		dest.writeString(movieInDownloadLanguage);
		dest.writeLong(movieInDownloadMovieID);
		dest.writeString(movieInDownloadName);
	}
}
