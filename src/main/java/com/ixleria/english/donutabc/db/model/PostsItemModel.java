/*
 * Pairs a cloud user with one video post in two public fields, with no logic.
 */
package com.ixleria.english.donutabc.db.model;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="PostsItemModel")
public class PostsItemModel {

  public AVUser user;
  
  public AVVideoPost posts;
  
}
