/*
 * Describes one movie as a Serializable bean. It holds text details such as the synopsis, cast,
 * director and ratings, purchase flags, sync tuning numbers, and lists of audio tracks, showtimes,
 * warning messages, trailers, cast members and photos. Three of those lists carry Jackson
 * @JsonDeserialize annotations, so when Jackson binds this class, those properties go through the
 * named custom deserializers; every other field gets default handling. Every accessor stores or
 * returns its value as is, so each list getter returns the model's own list object.
 */
package net.lanlalin.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.controller.MovieShowListDeserializer;
import net.lanlalin.controller.TrackListDeserializer;
import net.lanlalin.controller.WarningMessageDeserializer;

public class MovieCustomField implements Serializable{
	
	/**
	 * Fixed serial version; changing it makes instances serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 7004680651260147868L;
	
	/**
	 * Jackson hands the audio_tracks value to TrackListDeserializer instead of binding the array
	 * itself; that deserializer's result must be assignable to an ArrayList of MovieAudioTrack to
	 * fit this field.
	 */
	@JsonDeserialize(using = TrackListDeserializer.class)
	private ArrayList<MovieAudioTrack> audio_tracks;
	/**
	 * primary_language_audio_track_index is a String, not an int; nothing here parses it or checks
	 * it against audio_tracks.
	 */
	private String primary_language_audio_track_index;
	private String trailer_youtube_video;
	private String trailer;
	/**
	 * The price is a raw String; no numeric parsing or currency handling happens here.
	 */
	private String price;
	/**
	 * These defaults apply when an instance is built and the value is never set: pre_book stays
	 * false and one_time_use stays true.
	 */
	private boolean pre_book=false;
	private boolean one_time_use=true;

	private String mpaa_rating;
	
	/**
	 * duration is a String while initial_duration below is a long; the two are stored separately
	 * and neither is derived from the other.
	 */
	private String duration;
	private String cast;
	private String synopsis;
	private String director;
	private String release_date;
	private String primary_language;
	private String user_rating;
	private String genre;
	
	/**
	 * showtimes is typed as the List interface, unlike the ArrayList fields, so for Java
	 * serialization the list instance that MovieShowListDeserializer or a caller supplies must
	 * itself be serializable.
	 */
	@JsonDeserialize(using = MovieShowListDeserializer.class)
	private List<MovieShowTime> showtimes;
	/**
	 * The sync tuning numbers are plain ints plus one long, with no range checks; unset ones read
	 * as 0.
	 */
	private int max_sync_peak;
	private int initial_strictness;
	private int initial_sync_time;
	private long initial_duration;

	private String es_synopsis;
	private int sync_time;
	
	/**
	 * warning_message goes through WarningMessageDeserializer, while wrong_sync_params and
	 * trailers below have no annotation and get default handling.
	 */
	@JsonDeserialize(using = WarningMessageDeserializer.class)
	private ArrayList<WarningMessage> warning_message;
	
	/**
	 * For Java serialization to succeed, the element types of every list field, such as
	 * WrongSyncParams, VideoTrailers, CastDetail and MoviePhoto, must also be serializable.
	 */
	private ArrayList<WrongSyncParams> wrong_sync_params; 
	private ArrayList<VideoTrailers> trailers;
	
	private String distributed_by;
	private String written_by;
	private String released_on;
	private String produced_by;
	private ArrayList<CastDetail> cast_members;
	private ArrayList<MoviePhoto> movie_photos;
	
	private String redirect;
	private String primary_language_label;

	public boolean isOne_time_use() {
		return one_time_use;
	}

	public void setOne_time_use(boolean one_time_use) {
		this.one_time_use = one_time_use;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public String getTrailer_youtube_video() {
		return trailer_youtube_video;
	}

	public void setTrailer_youtube_video(String trailer_youtube_video) {
		this.trailer_youtube_video = trailer_youtube_video;
	}

	public String getPrimary_language_audio_track_index() {
		return primary_language_audio_track_index;
	}

	public void setPrimary_language_audio_track_index(String primary_language_audio_track_index) {
		this.primary_language_audio_track_index = primary_language_audio_track_index;
	}

	/**
	 * Returns the stored list itself, so adding or removing elements through it changes this
	 * model; it is null if the field was never set.
	 */
	public ArrayList<MovieAudioTrack> getAudio_tracks() {
		return audio_tracks;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show through
	 * getAudio_tracks.
	 */
	public void setAudio_tracks(ArrayList<MovieAudioTrack> audio_tracks) {
		this.audio_tracks = audio_tracks;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getRelease_date() {
		return release_date;
	}

	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPrimary_language() {
		return primary_language;
	}

	public void setPrimary_language(String primary_language) {
		this.primary_language = primary_language;
	}

	public String getMpaa_rating() {
		return mpaa_rating;
	}

	public void setMpaa_rating(String mpaa_rating) {
		this.mpaa_rating = mpaa_rating;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getUser_rating() {
		return user_rating;
	}

	public void setUser_rating(String user_rating) {
		this.user_rating = user_rating;
	}

	/**
	 * May return null if showtimes was never set; no empty list is substituted.
	 */
	public List<MovieShowTime> getShowtimes() {
		return showtimes;
	}

	public void setShowtimes(List<MovieShowTime> showtimes) {
		this.showtimes = showtimes;
	}

	public int getSync_time() {
		return sync_time;
	}

	public void setSync_time(int sync_time) {
		this.sync_time = sync_time;
	}

	public boolean isPre_book() {
		return pre_book;
	}

	public void setPre_book(boolean pre_book) {
		this.pre_book = pre_book;
	}

	public ArrayList<WarningMessage> getWarning_message() {
		return warning_message;
	}

	public void setWarning_message(ArrayList<WarningMessage> warning_message) {
		this.warning_message = warning_message;
	}

	public ArrayList<WrongSyncParams> getWrong_sync_params() {
		return wrong_sync_params;
	}

	public void setWrong_sync_params(ArrayList<WrongSyncParams> wrong_sync_params) {
		this.wrong_sync_params = wrong_sync_params;
	}

	public int getMax_sync_peak() {
		return max_sync_peak;
	}

	public void setMax_sync_peak(int max_sync_peak) {
		this.max_sync_peak = max_sync_peak;
	}

	public int getInitial_strictness() {
		return initial_strictness;
	}

	public void setInitial_strictness(int initial_strictness) {
		this.initial_strictness = initial_strictness;
	}

	public long getInitial_duration() {
		return initial_duration;
	}

	public void setInitial_duration(long initial_duration) {
		this.initial_duration = initial_duration;
	}

	public String getEs_synopsis() {
		return es_synopsis;
	}

	public void setEs_synopsis(String es_synopsis) {
		this.es_synopsis = es_synopsis;
	}

	public int getInitial_sync_time() {
		return initial_sync_time;
	}

	public void setInitial_sync_time(int initial_sync_time) {
		this.initial_sync_time = initial_sync_time;
	}

	public ArrayList<VideoTrailers> getTrailers() {
		return trailers;
	}

	public void setTrailers(ArrayList<VideoTrailers> trailers) {
		this.trailers = trailers;
	}
	
	public String getDistributed_by() {
		return distributed_by;
	}

	public void setDistributed_by(String distributed_by) {
		this.distributed_by = distributed_by;
	}

	public String getWritten_by() {
		return written_by;
	}

	public void setWritten_by(String written_by) {
		this.written_by = written_by;
	}

	public String getReleased_on() {
		return released_on;
	}

	public void setReleased_on(String released_on) {
		this.released_on = released_on;
	}

	public String getProduced_by() {
		return produced_by;
	}

	public void setProduced_by(String produced_by) {
		this.produced_by = produced_by;
	}
	
	public ArrayList<CastDetail> getCast_members() {
		return cast_members;
	}

	public void setCast_members(ArrayList<CastDetail> cast_members) {
		this.cast_members = cast_members;
	}

	public ArrayList<MoviePhoto> getMovie_photos() {
		return movie_photos;
	}

	public void setMovie_photos(ArrayList<MoviePhoto> movie_photos) {
		this.movie_photos = movie_photos;
	}
	
	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
	
	public String getPrimary_language_label() {
		return primary_language_label;
	}

	public void setPrimary_language_label(String primary_language_label) {
		this.primary_language_label = primary_language_label;
	}
	

}
