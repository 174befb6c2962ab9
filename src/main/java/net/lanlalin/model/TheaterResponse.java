/*
 * Holds one response as five independent fields (a status string, lists of theaters and movies, a
 * Config object and an error string), each reached only through its own getter and setter, with no
 * checks, defaults or required order of calls. Alongside them it declares a fixed set of public
 * string constants, each beginning with the same "@lanlalin:" prefix, which nothing in this class
 * reads.
 */
package net.lanlalin.model;

import java.util.ArrayList;

public class TheaterResponse {

	/**
	 * These are compile-time constants, so Java inlines their values into any code that uses them,
	 * and editing a value means recompiling those callers too.
	 */
	public static final String ALLOWABLE_DISTANCE_KEY = "@lanlalin:allow_distance_key";
	public static final String ALLOWABLE_TIME_AFTER_SYNC_KEY = "@lanlalin:allow_time_after_sync_key";
	public static final String ALLOWABLE_SYCN_COUNT_THREASHOLD_KEY = "@lanlalin:allow_sync_count_check_threashold_key";
	public static final String ALLOWABLE_GEO_FENCE_THREASHOLD_KEY = "@lanlalin:allow_geo_fence_threashold_key";
	public static final String ALLOWABLE_GEO_FENCE_DELETE_THREASHOLD_KEY = "@lanlalin:allow_geo_fence_delete_threashold_key";
	public static final String ALLOWABLE_GEO_FENCE_STOP_THREASHOLD_KEY = "@lanlalin:allow_geo_fence_stop_threashold_key";
	public static final String SYNC_FAIL_MESSAGE_TH_KEY = "@lanlalin:sync_fail_message_the_key_lanlalin";
	public static final String ALLOWABLE_START_TIME_KEY = "@lanlalin:allow_start_time_key";
	public static final String ALLOWABLE_PAUSE_TIME_KEY = "@lanlalin:allow_pause_time_key";
	public static final String ALLOWABLE_SHOW_TIME_KEY = "@lanlalin:allow_show_time_key";
	public static final String CONTENT_UPDATE_THRESHOLD = "@lanlalin:content_update_theashold_key";
	public static final String DOWNLOAD_DISTANCE_HEADPHONE_TH = "@lanlalin:dl_dt_headphones_th";
	
	public static final String ALLOWABLE_MOVIE_DELETE_THREASHOLD_KEY = "@lanlalin:allow_movie_delte_threashold_key";
	public static final String ALLOWABLE_MOVIE_IDLE_DELETE_THREASHOLD_KEY = "@lanlalin:allow_movie_idle_delte_threashold_key";
	public static final String RECORDING_INTERVAL_KEY = "@lanlalin:allow_sync_recording_interval_key";
	
	public static final String BANNER_AD_DISPLAY_CONFIG = "@lanlalin:banner_ad_display_config";
	
	public static final String AUDIO_SOUND_LEVEL = "@lanlalin:audio_sound_level";
	public static final String BANNER_AD_DISPLAY_CONFIG_FLEXIBLE = "@lanlalin:banner_ad_display_config_flexible";
	

	/**
	 * Every object field starts as null until its setter runs, so callers must not assume a
	 * status, list, config or error is present.
	 */
	private String status;
	private ArrayList<TheaterPost> theaters;
	private ArrayList<MoviePost> movies;
	private Config configs;
	private String error;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<TheaterPost> getTheaters() {
		return theaters;
	}

	/**
	 * The list is stored by reference, not copied: later changes to it, or to the list returned by
	 * getTheaters, alter this response too, and the same holds for movies.
	 */
	public void setTheaters(ArrayList<TheaterPost> theaters) {
		this.theaters = theaters;
	}

	public ArrayList<MoviePost> getMovies() {
		return movies;
	}

	public void setMovies(ArrayList<MoviePost> movies) {
		this.movies = movies;
	}

	public Config getConfigs() {
		return configs;
	}

	public void setConfigs(Config configs) {
		this.configs = configs;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
