/*
 * An empty subclass that adds nothing, so it behaves exactly as BaseView.
 */
package com.ixleria.english.donutabc.video;

public class VideoView extends BaseView {

}
