/*
 * Holds one downloadable item: chapter number, name, description, size, downloaded marker,
 * download URL, object id, image URL and a deletion-selection flag. All of them are set in the
 * constructor, and only the downloaded marker and the deletion flag can change later, through
 * their setters.
 */
package com.ixleria.english.donutabc.video;

public class DownloadItemData {
	private int chapter;
	private String name;
	private String descripte;
	private String fileSize;
	private String downLoaded;
	private String url;
	private String objId;
	private String imageUrl;
	/**
	 * Marks whether the item is selected for deletion; setDeleteSelect sets it and getDeleteSelect
	 * reads it.
	 */
	private boolean deleteSelect;
	
	public DownloadItemData(int chapter, String name, String descripte, String fileSize, String downLoaded, String url, String objId, String imageUrl, boolean deleteSelect) {
		this.chapter = chapter;
		this.name = name;
		this.descripte = descripte;
		this.fileSize = fileSize;
		this.downLoaded = downLoaded;
		this.url = url;
		this.objId = objId;		
		this.imageUrl = imageUrl;
		this.deleteSelect = deleteSelect;
	}
	
	public int getChapter(){return chapter;}
	public String getName(){return name;}
	public String getDescripte(){return descripte;}
	public String getFileSize(){return fileSize;}
	public String getDownLoaded(){return downLoaded;}
	public void setDownLoaded(String downLoaded){this.downLoaded = downLoaded;}
	public String getUrl(){return url;}
	public String getObjId(){return objId;}
	public String getImageUrl(){return imageUrl;}
	public void setDeleteSelect(boolean deleteSelect) {
		this.deleteSelect = deleteSelect;
	}
	public boolean getDeleteSelect() {return deleteSelect;}
}
