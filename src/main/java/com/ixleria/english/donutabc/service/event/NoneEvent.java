package com.ixleria.english.donutabc.service.event;

/**
 * @Title: NoneEvent
 * @Description: TODO(没有事件)
 */
public class NoneEvent {
}
