/*
 * Gathers the fields needed to show and play one audio item into a single object, built from one
 * of five sources: explicit values, an SDK Track, an AVRadioXMLY record, a downloaded-file record
 * or a recommendation map. Each constructor fills only what its source offers and leaves the other
 * fields null. A streamed item carries playUrl, while a downloaded one carries playSrc, a local
 * path. The getters and setters let callers read or patch fields after construction.
 */
package com.ixleria.english.donutabc.radio.xmly;

import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashMap;

public class MyRadio {
	/**
	 * 音轨ID
	 */
	private String trackId;
	/**
	 * 主播昵称
	 */
	private String nickName;
	/**
	 * 音轨名称
	 */
	private String title;
	/**
	 * 图标地址
	 */
	private String iconUrl;
	/**
	 * 音轨播放地址
	 */
	private String playUrl;
	/**
	 * 已下载文件的地址
	 */
	private String playSrc;
	/**
	 * 音轨封面地址
	 */
	private String coverUrl;
	/**
	 * 简介
	 */
	private String intro;

	/**
	 * Stores every argument as given, with no checks, so null arguments stay null.
	 */
	public MyRadio(String trackId, String nickName, String title,
			String iconUrl, String playUrl, String playSrc, String coverUrl, String intro) {
		super();
		this.trackId = trackId;
		this.nickName = nickName;
		this.title = title;
		this.iconUrl = iconUrl;
		this.playUrl = playUrl;
		this.playSrc = playSrc;
		this.coverUrl = coverUrl;
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Maps an SDK track, which is not yet downloaded, so playSrc stays null.
	 */
	public MyRadio(Track track) {
		// Appending an empty string turns the numeric id into text, e.g. 12345 becomes "12345".
		this.trackId = track.getDataId() + "";
		// With no announcer, the track's tag text stands in for the nickname.
		this.nickName = track.getAnnouncer() == null ? track.getTrackTags()
				: track.getAnnouncer().getNickname();
		this.title = track.getTrackTitle();
		// Both icon and cover come from the large cover URL.
		this.iconUrl = track.getCoverUrlLarge();
		this.playUrl = track.getPlayUrl32();
		this.playSrc = null;
		this.coverUrl = track.getCoverUrlLarge();
		// A track with no intro leaves intro null; quote and
		// space entities are turned into plain characters.
		String intro = track.getTrackIntro() == null ? null : track.getTrackIntro().replaceAll("&quot;", "'")
				.replaceAll("&nbsp;", " ");
		this.intro = intro;
	}

	/**
	 * Reads only the "trackId", "name" and "playUrl" keys. intro is not assigned, so it keeps its
	 * default null.
	 */
	public MyRadio(AVRadioXMLY radio) {
		this.trackId = radio.getString("trackId");
		this.nickName = null;
		this.title = radio.getString("name");
		this.iconUrl = null;
		this.playUrl = radio.getString("playUrl");
		this.playSrc = null;
		this.coverUrl = null;
	}

	/**
	 * A downloaded file has only a name and a saved path, so playUrl is null and playSrc is the
	 * only way to play it.
	 */
	public MyRadio(DownloadDBModel downloadDBModel) {
		this.trackId = null;
		this.nickName = null;
		this.title = downloadDBModel.getFileName();
		this.iconUrl = null;
		this.playUrl = null;
		this.playSrc = downloadDBModel.getFileSavePath();
		this.coverUrl = null;
	}

	/**
	 * Uses the "name" and "playUrl" keys; HashMap.get returns null for a missing key.
	 */
	public MyRadio(HashMap<String, String> recomend) {
		this.trackId = null;
		this.nickName = null;
		this.title = recomend.get("name");
		this.iconUrl = null;
		this.playUrl = recomend.get("playUrl");
		this.playSrc = null;
		this.coverUrl = null;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getPlaySrc() {
		return playSrc;
	}

	public void setPlaySrc(String playSrc) {
		this.playSrc = playSrc;
	}

}
