/*
 * Shared constants: two vertex index positions and the logging tag strings.
 */
package com.ixleria.english.donutabc.video;

/***
 * 全局常量类
 */

public interface Constants {
	//点击连接点
	int VERTEX_INDEX_X = 0;
	int VERTEX_INDEX_Y = 1;
	
	public final static String DEBUGTAG = "DonutABC";// 调试标志
	public final static String DEBUGTAGLILI = "DonutABC";// 调试标志
}
