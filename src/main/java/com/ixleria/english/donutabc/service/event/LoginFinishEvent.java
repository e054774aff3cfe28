package com.ixleria.english.donutabc.service.event;

/**
 * @Title: LoginFinishEvent
 * @Description: TODO(登录结束)
 */
public class LoginFinishEvent {
}
