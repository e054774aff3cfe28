package com.ixleria.english.donutabc.service.event;

/**
 * @Title: CurrentThemeEvent
 * @Description: TODO(当前主题改变)
 */
public class CurrentThemeEvent {
}
