package com.ixleria.english.donutabc.service.event;

/**
 * @Title: UnitUpdateEvent
 * @Description: TODO((当前单元发生了更新))
 */
public class UnitUpdateEvent {
}
