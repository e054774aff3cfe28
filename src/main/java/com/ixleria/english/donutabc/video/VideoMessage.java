/*
 * Integer codes from 0 to 16, each distinct, named for video-screen actions and suited to a
 * Handler Message's what field.
 */
package com.ixleria.english.donutabc.video;

public class VideoMessage {

	public static final int MSG_SHOW_VOICE_BAR = 0;
	public static final int MSG_HIDE_VOICE_BAR = 1;
	public static final int MSG_CHANGE_TIMEVIEW = 2;
	public static final int MSG_START_PLAYER = 3;
	public static final int MSG_INIT_VIDEOBAR = 4;
	public static final int MSG_PORTRAIT_FULLSCREEN = 5;

	public static final int MSG_CHANGING_FALSE = 6;

	public static final int MSG_TO_LIST = 7;//返回列表

	public static final int MSG_PORTRAIT_DEFUSCREEN = 8;//返回竖屏显示

	public static final int MSG_PLAYVIDEO = 9;//播放视频

	public static final int MSG_GETONEVIDEO = 10;//获取单个视频

	public static final int MSG_SHOW_VIDEO_BAR = 11;//视频条显示

	public static final int MSG_HIDE_VIDEO_BAR = 12;//视频条隐藏

	public static final int MSG_CHANGEBACK_TOSENSOR = 13;//改回到SENSOR状态

	/**
	 * PLAY_LOCAL_VIDEO and PLAY_DEFAULT_VIDEO share this numbering with the MSG_ codes, so every
	 * value must stay unique.
	 */
	public static final int PLAY_LOCAL_VIDEO = 14;//播放的是本地视频

	public static final int MSG_PLAYER_NEXT = 15;//播放下一个视频

	public static final int PLAY_DEFAULT_VIDEO = 16;//加载默认视频
}
