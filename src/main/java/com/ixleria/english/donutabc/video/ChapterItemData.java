/*
 * Holds one chapter row: a chapter number, a description, a file size and a downloaded marker. All
 * four are set in the constructor, and only the downloaded marker can be replaced later, through
 * setDownLoaded.
 */
package com.ixleria.english.donutabc.video;

public class ChapterItemData {
	private int chapter;
	private String descripte;
	private String fileSize;
	private String downLoaded;
	
	public ChapterItemData(int chapter,String descripte, String fileSize, String downLoaded){
		this.chapter = chapter;
		this.descripte = descripte;
		this.fileSize = fileSize;
		this.downLoaded = downLoaded;
	}
	
	public int getChapter(){return this.chapter;}
	
	public String getDescripte () {return this.descripte;}
	
	public String getFileSize(){return this.fileSize;}
	
	public String getDownLoaded(){return this.downLoaded;}
	
	public void setDownLoaded(String downLoaded){
		this.downLoaded = downLoaded;
	}
}
