/*
 * Maps the cloud class "PictureBookReading" to an AVObject subclass with keys for the user, book
 * order, audio index and audio archive.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("PictureBookReading")
public class AVPictureBookReading extends AVObject {
    public final static String CLASS = "PictureBookReading";
    public final static String USERID = "userId";
    public final static String BOOK_ORDER = "bookOrder";
    public final static String AUDIO_INDEX = "audioIndex";
    public final static String AUDIO_ZIP = "audioZip";
}
