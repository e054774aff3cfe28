/*
 * Maps the VideoPosts cloud class, a comment on a video, to an AVObject subclass with its column
 * keys, and adds a Tag field kept only on the Java instance.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVVideoPost.CLASS)
public class AVVideoPost extends AVObject {

    public final static String CLASS = "VideoPosts";

    public final static String ID = "objectId";

    public final static String CONTEXT = "context"; //	评论内容
    public final static String ORDER = "order";
    public final static String USER_ID = "userId";
    public final static String IS_TOP = "isTop";
    public final static String EDITOR_NAME = "editorName"; //	客服名称
    public final static String EDITOR_RESPONSE = "editorResponse"; //	客服回复
    public final static String VIDEO_ID = "videoId"; //	视频Id
    public final static String LIKE_NUMBER = "likeNumber"; //	点赞量
    public final static String DISLIKE_NUMBER = "dislikeNumber"; //	不喜欢数

    /**
     * createdAt and updatedAt are the built-in timestamp columns of each row.
     */
    public final static String CREATE_TIME = "createdAt";
    public final static String UPDATE_TIME = "updatedAt";

    /**
     * A plain Java field, not written with put, set by the one-argument constructor or directly.
     */
    public String Tag;

    /**
     * The SDK creates registered subclasses through a public no-argument constructor.
     */
    public AVVideoPost() {}

    public AVVideoPost(String tag) {
        Tag = tag;
    }
}
