/*
 * Receives QueryEvent's asynchronous result, null on failure, on its worker thread.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.event.util;

/**
 * 非同步查询回调接口
 *
 */
public interface QueryResultListener {
	void queryCallBack(String queryResult);
}
