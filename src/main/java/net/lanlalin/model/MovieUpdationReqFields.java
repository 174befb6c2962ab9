/*
 * Serializable bundle of the values one track or file update needs: new and old paths, a download
 * URL, an audio type, a language id, track and movie references, and file metadata. It only stores
 * what callers set and does no checking.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class MovieUpdationReqFields implements Serializable{
	/**
	 * Fixed stream version; changing it breaks deserialization of bundles that were already
	 * written.
	 */
	private static final long serialVersionUID = -8881500470004491291L;
	private String newPathToUpdate;
	private String audioTypeChange;
	private String fileUrl;
	private String oldFilePathToDelete;
    /**
     * Both numeric references start at -1 instead of Java's default 0, so reading -1 means no
     * setter supplied a value.
     */
    private long   trackReference = -1 ;
    private String langId;
    private long   movieId=-1;
    /**
     * Java serialization of this object fails with NotSerializableException if this field holds a
     * TrackFileMeta that is not itself Serializable.
     */
    private TrackFileMeta file_meta;
    
	public String getNewPathToUpdate() {
		return newPathToUpdate;
	}
	public void setNewPathToUpdate(String newPathToUpdate) {
		this.newPathToUpdate = newPathToUpdate;
	}
	public String getAudioTypeChange() {
		return audioTypeChange;
	}
	public void setAudioTypeChange(String audioTypeChange) {
		this.audioTypeChange = audioTypeChange;
	}
	public String getOldFilePathToDelete() {
		return oldFilePathToDelete;
	}
	public void setOldFilePathToDelete(String oldFilePathToDelete) {
		this.oldFilePathToDelete = oldFilePathToDelete;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public long getTrackReference() {
		return trackReference;
	}
	public void setTrackReference(long trackReference) {
		this.trackReference = trackReference;
	}
	public long getMovieId() {
		return movieId;
	}
	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}
	public String getLangId() {
		return langId;
	}
	public void setLangId(String langId) {
		this.langId = langId;
	}

	public TrackFileMeta getFile_meta() {
		return file_meta;
	}
	public void setFile_meta(TrackFileMeta file_meta) {
		this.file_meta = file_meta;
	}

}
