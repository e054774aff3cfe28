/*
 * Persistent record of a download together with its live handler. Every field except handler is
 * stored; handler is @Transient, so it is null after a reload until a new one is set. Identity is
 * the database id alone: two objects loaded separately for one row are equal and hash alike, and
 * unsaved objects that still hold id 0 all equal one another.
 */
package com.ixleria.english.donutabc.download;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download task. clazz is the content kind (DownloadManager.FILE_TYPE_*), type its key
 * within the kind (e.g. "level_unit"; class 1 type "0_0" is the shared base zip). localstate: 0-5
 * follow HttpHandler.State.value(), 6 unzip started, 7 unzipping, 8 unzipped, 9 unzip failed.
 */
@Table(name = "DownloadDBModel")
public class DownloadDBModel {

	/**
	 * Holds Java's default 0 until the database layer assigns a key.
	 */
	@Id
	private long id;
	/**
	 * Live request in this process only; it is never written to the table.
	 */
	@Transient
	private HttpHandler<File> handler;
	/**
	 * Stored alongside localstate, which also covers the unzip stages 6–9 that this enum has no
	 * values for.
	 */
	private HttpHandler.State state;
	private int localstate;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private String imageSavePath;
	private long downloadProgress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;
	private int clazz;
	private String type;

	public DownloadDBModel() {
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public HttpHandler<File> getHandler() { return handler; }
	public void setHandler(HttpHandler<File> handler) { this.handler = handler; }
	public HttpHandler.State getState() { return state; }
	public void setState(HttpHandler.State state) { this.state = state; }
	public int getLocalstate() { return localstate; }
	public void setLocalstate(int localstate) { this.localstate = localstate; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileSavePath() { return fileSavePath; }
	public void setFileSavePath(String fileSavePath) { this.fileSavePath = fileSavePath; }
	public String getImageSavePath() { return imageSavePath; }
	public void setImageSavePath(String imageSavePath) { this.imageSavePath = imageSavePath; }
	public long getDownloadProgress() { return downloadProgress; }
	public void setDownloadProgress(long downloadProgress) { this.downloadProgress = downloadProgress; }
	public long getFileLength() { return fileLength; }
	public void setFileLength(long fileLength) { this.fileLength = fileLength; }
	public boolean isAutoResume() { return autoResume; }
	public void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }
	public boolean isAutoRename() { return autoRename; }
	public void setAutoRename(boolean autoRename) { this.autoRename = autoRename; }
	public int getClazz() { return clazz; }
	public void setClazz(int clazz) { this.clazz = clazz; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	/** Same stored row: equality and hashing use the id only. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DownloadDBModel)) return false;
		// Only ids are compared; URL, paths and states are ignored.
		return id == ((DownloadDBModel) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int the way Long.hashCode does, consistent with equals.
		return (int) (id ^ (id >>> 32));
	}
}
