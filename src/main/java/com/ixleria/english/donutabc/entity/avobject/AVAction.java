/*
 * Enumerates six content kinds, from VIDEO to COURSE, each holding a fixed integer code from 1 to
 * 6 in its type field.
 */
package com.ixleria.english.donutabc.entity.avobject;

public class AVAction {

    public static enum TYPE {
        // 视频
        VIDEO(1),

        // 音频
        AUDIO(2),

        // 互动
        ACTION(3),

        // 开口说
        SOPKEN(4),

        // 闯关
        GAME(5),

        // 课程
        COURSE(6);

        int type;

        private TYPE(int type) {
            this.type = type;
        }
    }
}
