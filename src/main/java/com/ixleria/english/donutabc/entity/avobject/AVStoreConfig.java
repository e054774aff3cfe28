/*
 * Maps the DonutStoreConfig cloud class to an AVObject subclass and names its columns as keys for
 * get and put.
 */
package com.ixleria.english.donutabc.entity.avobject;

import android.annotation.SuppressLint;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Silences the Android lint check that flags Parcelable classes without a CREATOR field, since
 * this subclass declares none.
 */
@SuppressLint("ParcelCreator")
@AVClassName(AVStoreConfig.CLASS)
public class AVStoreConfig extends AVObject {

    public final static String CLASS = "DonutStoreConfig";

    public final static String GETCOIN = "getCoin";
    public final static String EXTADDCOIN = "extAddCoin";
    public static final String AMOUNT = "amount";
    public final static String PLATFORM = "platform";
    public static final String NAME = "name";
    public static final String ORDER = "order";

}
