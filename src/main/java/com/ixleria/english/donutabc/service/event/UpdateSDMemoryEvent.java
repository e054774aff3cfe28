package com.ixleria.english.donutabc.service.event;

/**
 * @Title: UpdateSDMemoryEvent
 * @Description: TODO((SD卡剩余空间发生变化))
 */
public class UpdateSDMemoryEvent {

}
