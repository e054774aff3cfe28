/*
 * Registers the AVAnnounce subclass with the AVOS SDK so that queries return typed AVAnnounce
 * objects.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;

public class AnnounceService {

    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVAnnounce.class);
    }




}
