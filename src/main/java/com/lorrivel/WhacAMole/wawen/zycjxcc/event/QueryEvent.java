/*
 * Runs a query, of the type given at construction, against the plugin entry. It runs either on the
 * caller's thread or on a new thread that passes the result to a QueryResultListener. Both paths
 * go through queryPlugin, which loads the entry class, gets its instance and invokes
 * query(Context, String). A missing class or a reflection failure yields null.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.event;

import android.content.Context;

import com.lorrivel.whacamole.wawen.zycjxcc.event.util.QueryResultListener;
import com.lorrivel.whacamole.wawen.zycjxcc.util.ErrorReporter;
import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;

import java.lang.reflect.Method;

public class QueryEvent {
	/**
	 * Query将要处理的type
	 */
	String queryString = null;
	/**
	 * The worker thread reads the captured final parameters, not these fields.
	 */
	Context context = null;
	QueryResultListener listener = null;
	
	/**
	 * 初始化函数, 为QueryEvent设置实际处理的type
	 * @param type
	 */
	public QueryEvent(String type) {
		queryString = type;
	}
	
	/**
	 * 批同步查询函数, 这一方法会同步执行查询
	 * @param ctx Android Context对象
	 * @return
	 */
	public String query(Context ctx) {
		// A null context returns null without loading the plugin.
		if(ctx != null) {
			return queryPlugin(ctx, queryString);
		} else {
			return null;
		}
	}
	
	/**
	 * 批非同步查询函数
	 * @param ctx Android Context对象
	 * @param listener 查询结果回调
	 */
	public void query(final Context ctx, final QueryResultListener listener) {
		// If either argument is null, nothing runs and no callback is made.
		if(ctx != null && listener != null) {
			this.context = ctx;
			this.listener = listener;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String queryResult = queryPlugin(ctx, queryString);
					// The callback runs on the worker thread and may receive null.
					listener.queryCallBack(queryResult);
				};
			}).start();
		}
	}
	
	static String queryPlugin(Context ctx, String queryType) {
		String queryResult = null;
		PluginLoader pl = PluginLoader.getInstance(ctx);
		Class EpsPluginEntry = pl.loadClass(
				"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
		if (null != EpsPluginEntry) {
			try {
				Method method = EpsPluginEntry.getMethod("getInstance",
						new Class[] {});
				Object epsPluginEntry = method.invoke(EpsPluginEntry,
						new Object[] {});
				method = EpsPluginEntry.getDeclaredMethod(
						"query",
						new Class[] { Context.class,
								String.class });
				// A non-String result fails the cast and is reported under code 106 like other
				// failures, leaving null.
				queryResult = (String) method.invoke(epsPluginEntry, new Object[] { ctx, queryType });
			} catch (Exception e) {
				ErrorReporter.report(ctx, 106, e);
			}
		}
		return queryResult;
	}
}
