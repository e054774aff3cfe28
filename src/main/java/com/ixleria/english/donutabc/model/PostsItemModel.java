/*
 * Pairs one video post with a user in a single holder object.
 */
package com.ixleria.english.donutabc.model;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;

public class PostsItemModel {
    public AVVideoPost posts;
    public AVUser user;
}
