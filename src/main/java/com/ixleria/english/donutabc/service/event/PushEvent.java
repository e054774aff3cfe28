/*
 * Carries a push type and a count; the constructor sets only the type, so arg1 stays 0 until a
 * caller assigns it.
 */
package com.ixleria.english.donutabc.service.event;

/**
 * A push message arrived: its type (DonutPushCenter.*_PUSH) and, in arg1, the number of stored
 * pushes of that type.
 */
public class PushEvent {

	public int type;
	public int arg1;

	public PushEvent(int type) {
		this.type = type;
	}
}
