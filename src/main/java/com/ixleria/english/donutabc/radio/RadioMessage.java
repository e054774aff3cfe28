/*
 * Holds twelve int codes, 0 through 11, numbered in sequence so that no two share a value and a
 * receiver can switch on them to tell radio screen events apart.
 */
package com.ixleria.english.donutabc.radio;

public class RadioMessage {
    /**
     * 显示底部声音条
     */
    public static final int MSG_SHOW_VOICE_BAR = 0;
    /**
     * Code 1, the only value between the show-bar code and the timer code.
     */
    public static final int MSG_HIDE_VOICE_BAR = 1;
    /**
     * 改变声音条的时间
     */
    public static final int MSG_CHANGE_TIMEVIEW = 2;
    /**
     * 开始播放音频
     */
    public static final int MSG_START_PLAYER = 3;
    /**
     * 初始化底部声音条
     */
    public static final int MSG_INIT_VIDEOBAR = 4;
    public static final int MSG_PORTRAIT_FULLSCREEN = 5;
    /**
     * 拖动进度条完成
     */
    public static final int MSG_CHANGING_FALSE = 6;
    /**
     * 进入列表
     */
    public static final int MSG_TO_LIST = 7;
    /**
     * 启动播放器
     */
    public static final int MSG_PRESTART_PLAYER = 8;
    /**
     * 显示加载效果
     */
    public static final int MSG_SHOWTIME_LOADING = 9;
    /**
     * 隐藏加载效果
     */
    public static final int MSG_HIDETIME_LOADING = 10;

    /**
     * Code 11 is the highest; a new code should take 12 to keep every value unique.
     */
    public static final int MSG_SHOW_RADIONAME = 11;
}
