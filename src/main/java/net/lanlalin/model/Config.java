/*
 * Groups numeric tuning values and two banner display settings into one mutable holder that
 * callers fill through setters and read back through getters. Most values are long; distance_th is
 * a float, while sync_record_count_th, adr_vol and banner_ad_display_config_alternate are ints and
 * banner_ad_display_config_flexible is a String. No setter validates its argument, so zero,
 * negative or null values are stored as given.
 */
package net.lanlalin.model;

/**
 * It does not implement Serializable, unlike the advertisement and movie models in this package,
 * so it cannot go through Java serialization as is.
 */
public class Config {
	private long showtime_th;
	private long moviestart_th;
	private long firstsync_th;
	private long pausetime_th;
	/**
	 * A float, so fractional values are kept, unlike the long and int fields around it.
	 */
	private float distance_th;
	private long moviedel_th;
	private long geofence_th;
	private long movieidle_th;
	private long contentupdate_th;
	private long geofence_stop_th;
	private long geofence_delete_th;
	/**
	 * An int count, so it cannot hold values above Integer.MAX_VALUE, unlike the long fields.
	 */
	private int sync_record_count_th;
	private long recording_interval;
	private long sync_fail_message_th;
	/**
	 * An int, while its companion banner_ad_display_config_flexible is a String; the two are set
	 * independently and nothing here keeps them consistent.
	 */
	private int banner_ad_display_config_alternate;
	private String banner_ad_display_config_flexible;
	
	public String getBanner_ad_display_config_flexible() {
		return banner_ad_display_config_flexible;
	}
	public void setBanner_ad_display_config_flexible(
			String banner_ad_display_config_flexible) {
		this.banner_ad_display_config_flexible = banner_ad_display_config_flexible;
	}
	public long getShowtime_th() {
		return showtime_th;
	}
	public void setShowtime_th(long showtime_th) {
		this.showtime_th = showtime_th;
	}
	public long getMoviestart_th() {
		return moviestart_th;
	}
	public void setMoviestart_th(long moviestart_th) {
		this.moviestart_th = moviestart_th;
	}
	public long getFirstsync_th() {
		return firstsync_th;
	}
	public void setFirstsync_th(long firstsync_th) {
		this.firstsync_th = firstsync_th;
	}
	public long getPausetime_th() {
		return pausetime_th;
	}
	public void setPausetime_th(long pausetime_th) {
		this.pausetime_th = pausetime_th;
	}
	public float getDistance_th() {
		return distance_th;
	}
	public void setDistance_th(float distance_th) {
		this.distance_th = distance_th;
	}
	public long getMoviedel_th() {
		return moviedel_th;
	}
	public void setMoviedel_th(long moviedel_th) {
		this.moviedel_th = moviedel_th;
	}
	public long getGeofence_th() {
		return geofence_th;
	}
	public void setGeofence_th(long geofence_th) {
		this.geofence_th = geofence_th;
	}
	public long getMovieidle_th() {
		return movieidle_th;
	}
	public void setMovieidle_th(long movieidle_th) {
		this.movieidle_th = movieidle_th;
	}
	public long getContentupdate_th() {
		return contentupdate_th;
	}
	public void setContentupdate_th(long contentupdate_th) {
		this.contentupdate_th = contentupdate_th;
	}
	/**
	 * Declared between methods rather than with the other fields; like every primitive here, it
	 * reads as 0 until its setter runs.
	 */
	private int adr_vol;


	public int getAdr_vol() {
		return adr_vol;
	}

	public void setAdr_vol(int adr_vol) {
		this.adr_vol = adr_vol;
	}
	public long getGeofence_stop_th() {
		return geofence_stop_th;
	}
	public void setGeofence_stop_th(long geofence_stop_th) {
		this.geofence_stop_th = geofence_stop_th;
	}
	public long getGeofence_delete_th() {
		return geofence_delete_th;
	}
	public void setGeofence_delete_th(long geofence_delete_th) {
		this.geofence_delete_th = geofence_delete_th;
	}
	public int getSync_record_count_th() {
		return sync_record_count_th;
	}
	public void setSync_record_count_th(int sync_record_count_th) {
		this.sync_record_count_th = sync_record_count_th;
	}
	public long getRecording_interval() {
		return recording_interval;
	}
	public void setRecording_interval(long recording_interval) {
		this.recording_interval = recording_interval;
	}
	public long getSync_fail_message_th() {
		return sync_fail_message_th;
	}
	public void setSync_fail_message_th(long sync_fail_message_th) {
		this.sync_fail_message_th = sync_fail_message_th;
	}
	public int getBanner_ad_display_config_alternate() {
		return banner_ad_display_config_alternate;
	}
	public void setBanner_ad_display_config_alternate(
			int banner_ad_display_config_alternate) {
		this.banner_ad_display_config_alternate = banner_ad_display_config_alternate;
	}
	/**
	 * Also declared apart from the main field block, next to its own accessors, and defaults to 0.
	 */
	private long dl_dt_headphone_th;

	public long getDl_dt_headphone_th() {
		return dl_dt_headphone_th;
	}
	public void setDl_dt_headphone_th(long dl_dt_headphone_th) {
		this.dl_dt_headphone_th = dl_dt_headphone_th;
	}
}
