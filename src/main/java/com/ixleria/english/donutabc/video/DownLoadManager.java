/*
 * Implements Runnable with an empty run, so running it has no effect.
 */
package com.ixleria.english.donutabc.video;

public class DownLoadManager implements Runnable {

	@Override
	public void run() {
	}
}
