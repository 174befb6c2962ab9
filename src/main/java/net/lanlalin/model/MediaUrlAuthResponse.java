/*
 * Holds a replacement URL, a success flag, status and error strings, a checksum, a syncing voice
 * string, track file metadata and a survey flag, each with plain accessors.
 */
package net.lanlalin.model;

public class MediaUrlAuthResponse {
	
	private String new_url;
	/**
	 * success, status and error are separate fields, and nothing here keeps them consistent with
	 * one another.
	 */
	private boolean success;
	private String status;
	private String error;
	private String checksum;
	private String syncing_voice;
	private TrackFileMeta file_meta;
	private boolean is_survey_mandatory;
	
	/**
	 * isIs_survey_mandatory and is_survey_mandatory both return the same field, so
	 * setIs_survey_mandatory changes the result of both.
	 */
	public boolean isIs_survey_mandatory() {
		return is_survey_mandatory;
	}
	public String getSyncing_voice() {
		return syncing_voice;
	}
	public void setSyncing_voice(String syncing_voice) {
		this.syncing_voice = syncing_voice;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getStatus() {
		return status;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getNew_url() {
		return new_url;
	}
	public void setNew_url(String new_url) {
		this.new_url = new_url;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public TrackFileMeta getFile_meta() {
		return file_meta;
	}
	public void setFile_meta(TrackFileMeta file_meta) {
		this.file_meta = file_meta;
	}
	public boolean is_survey_mandatory() {
		return is_survey_mandatory;
	}
	public void setIs_survey_mandatory(boolean is_survey_mandatory) {
		this.is_survey_mandatory = is_survey_mandatory;
	}

}
