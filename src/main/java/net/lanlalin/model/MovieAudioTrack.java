package net.lanlalin.model;

import java.io.Serializable;

/**
 * One language of a movie with its track, subtitle and assistive track URLs.
 */
public class MovieAudioTrack implements Serializable {

	private static final long serialVersionUID = 2848462011337040297L;
	private String language;
	private String track;
	private String subtitles;
	private String assistive_listening_track;
	private String descriptive_assistive_listening_track;
	private String descriptive_audio;
	private String language_label;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getAssistive_listening_track() {
		return assistive_listening_track;
	}

	public void setAssistive_listening_track(String assistive_listening_track) {
		this.assistive_listening_track = assistive_listening_track;
	}

	public String getDescriptive_assistive_listening_track() {
		return descriptive_assistive_listening_track;
	}

	public void setDescriptive_assistive_listening_track(String descriptive_assistive_listening_track) {
		this.descriptive_assistive_listening_track = descriptive_assistive_listening_track;
	}

	public String getDescriptive_audio() {
		return descriptive_audio;
	}

	public void setDescriptive_audio(String descriptive_audio) {
		this.descriptive_audio = descriptive_audio;
	}

	public String getLanguage_label() {
		return language_label;
	}

	public void setLanguage_label(String language_label) {
		this.language_label = language_label;
	}
}
