/*
 * Plain stored record of one saved file: its name, checksum text, save path and the clazz/type
 * pair that ties it to a download. It has accessors only and no equality override, so equals
 * treats two loads of the same row as different objects.
 */
package com.ixleria.english.donutabc.download;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One file written to the SD card for a download (clazz and type as in DownloadDBModel).
 */
@Table(name = "SDCardDBModel")
public class SDCardDBModel {

	/**
	 * Row key assigned by the database layer.
	 */
	@Id
	private long id;
	private String name;
	private String filemd5;
	private String filesavePath;
	private int clazz;
	private String type;

	public SDCardDBModel() {
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFilemd5() { return filemd5; }
	public void setFilemd5(String filemd5) { this.filemd5 = filemd5; }
	public String getFilesavePath() { return filesavePath; }
	public void setFilesavePath(String filesavePath) { this.filesavePath = filesavePath; }
	public int getClazz() { return clazz; }
	public void setClazz(int clazz) { this.clazz = clazz; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
