package com.ixleria.english.donutabc.service.event;

/**
 * @Title: UpdateCoinEvent
 * @Description: TODO((donutcoin值发生改变))
 */
public class UpdateCoinEvent {
}
