package com.lorrivel.whacamole.wawen.zycjxcc.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lorrivel.whacamole.wawen.zycjxcc.util.ErrorReporter;
import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;
import com.lorrivel.whacamole.wawen.zycjxcc.util.SdkUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 统计数据收集类
 */
public final class RecordEvent {
	public static final String tag = RecordEvent.class.getSimpleName();

	/**
	 * 用于处理错误时的错误码
	 */
	public static final int ERRORCODE_OK = 0;
	public static final int ERRORCODE_RECORD_INVALID_TYPE = 1;
	public static final int ERRORCODE_RECOED_NULL_MAP = 2;
	public static final int ERRORCODE_RECOED_INVALD_SIZE = 3;
	public static final int ERRORCODE_RECORD_KEY_TOO_LONG = 4;
	public static final int ERRORCODE_RECORD_VALUE_TOO_LONG = 6;
	public static final int ERRORCODE_APP_DESTROYED = 17;
	public static final int ERRORCODE_APP_NOT_INIT = 18;
	public static final int ERRORCODE_APP_NOT_AUTHORIZED = 19;
	public static final int ERRORCODE_CONTEXT_NOT_SET = 20;
	public static final int ERRORCODE_OP_WHEN_UNINIT = 21;

	/**
	 * 事件相关类型
	 */
	public static final String Type_Start_Exit = "1";
	public static final String Type_Custom = "2";

	/**
	 * 事件相关参数keyName
	 */
	public static final String KEY_Action = "action";
	public static final String KEY_EventName = "eventName";
	public static final String KEY_Str1 = "str1";
	public static final String KEY_Str2 = "str2";
	public static final String KEY_Int1 = "int1";
	public static final String KEY_Int2 = "int2";

	/**
	 * 事件相关参数keyValue
	 */
	public static final String Action_Start = "1";
	public static final String Action_Exit = "2";

	/**
	 * Holds records whose upload failed, each carrying its type under "mRecordType". The queue is
	 * drained only after the plugin broadcasts a successful load.
	 */
	static Queue pendingRecords = new ConcurrentLinkedQueue();

	/**
	 * 插件加载结果通知用接收器,用来监听插件加载情况
	 */
	public static BroadcastReceiver RPluginReceiver = null;

	/**
	 * 应用上下文
	 */
	public static Context mAppContext = null;
	
	/**
	 * 当前上传数据对应的事件类型, Type_Start_Exit或Type_Custom
	 */
	public String mRecordType = null;
	/**
	 * 当前上传数据
	 */
	private HashMap data = new HashMap();
	/**
	 * 默认构造函数, 需要指定mRecordType
	 * @param recordType 事件类型, Type_Start_Exit或Type_Custom
	 */
	public RecordEvent(String recordType) {
		mRecordType = recordType;
	}

	/**
	 * 将map上传至PayPlugin
	 * 
	 * @param map
	 *            上传的记录
	 * @param context
	 *            android中的Context对象
	 * @param enqueOnFailure
	 *            上传失败时是否缓存该事件 true-缓存, false-不缓存
	 */
	synchronized final int uploadRecord(HashMap map, Context context, boolean enqueOnFailure) {
		// -1 is returned when the plugin class cannot be loaded or the call throws.
		int ret = -1;
		PluginLoader pl = PluginLoader.getInstance(context);
		Class EpsPluginEntry = pl.loadClass(
				"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
		if (null != EpsPluginEntry) {
			try {
				Method method = EpsPluginEntry.getMethod("getInstance",
						new Class[] {});
				Object epsPluginEntry = method.invoke(EpsPluginEntry,
						new Object[] {});
				method = EpsPluginEntry
						.getDeclaredMethod("upload", new Class[] {
								Context.class, String.class, HashMap.class });
				ret = ((Integer) method.invoke(
						epsPluginEntry, new Object[] { context, mRecordType, map })).intValue();
				if(ret != 0) {
					if(enqueOnFailure) {
						// The type is stored inside the map because the queue holds only maps. The
						// retry loop reads it back and removes it before uploading again.
						map.put("mRecordType", mRecordType);
						pendingRecords.add(map);
					}
				}
				Log.i("SKYPAY_NewSdk", "upload, res="+ret);
			} catch (Exception e) {
				if(enqueOnFailure) {
					map.put("mRecordType", mRecordType); //记录事件类型以便补传
					pendingRecords.add(map);
				}
				// Failures are reported with code 114 after the record is queued.
				ErrorReporter.report(context, 114, e);
			}
		} else {
			if(enqueOnFailure) {
				map.put("mRecordType", mRecordType); //记录事件类型以便补传
				pendingRecords.add(map);
			}
		}
		return ret;
	}

	/**
	 * 向HashMap添加元素
	 * @param key
	 * @param value
	 */
	public final void put(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * 上传数据, 返回0表示成功, 否则返回错误码
	 * 前提: 
	 * 1. 提前放入数据到HashMap
	 * 2. 设置RecordEvent对应的mRecordType, 即事件类型
	 * @param context
	 * @return
	 */
	public final synchronized int upload(Context context) {
		int ret = -1;
		if(context != null) {
			
			// 注册广播消息
			// 1. 若广播接收器未注册,需先行注册
			// 2. 注册之后的广播消息将由RPluginReceiver来处理
			if (null == RPluginReceiver) {
				// The application context is used so the static receiver registration is not tied
				// to the caller's Activity.
				mAppContext = context.getApplicationContext();
				RPluginReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Only the SDK's own broadcast is acted on. The receiver unregisters
						// itself, so it handles at most one load result per registration; the
						// next upload registers a new one.
						if (SdkUtils.isSelfBroadcast(context, intent)) {
							// 处理广播消息
							mAppContext.unregisterReceiver(RPluginReceiver);
							RPluginReceiver = null;
							boolean isLoadSucc = intent.getBooleanExtra(
									"result", false);
							// A missing "result" extra counts as a failed load, and nothing is
							// flushed.
							if (isLoadSucc) {
								//当插件加载成功时进行数据刷新处理
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										int cnt = 32; //每次最多补传32条记录
	
										// At most 32 records are sent per successful load. For
										// example, with 40 pending, 32 are sent and 8 stay queued.
										while(pendingRecords.size() > 0 && cnt-- > 0) {
											HashMap hm = (HashMap) pendingRecords.poll();
											// Each queued record is sent by an event of its own
											// type, because uploadRecord reads the type from
											// the event's mRecordType field.
											RecordEvent retry = new RecordEvent((String) hm.get("mRecordType"));
											hm.remove("mRecordType");
											// Passing false means a retry that fails is dropped,
											// not queued again, so the loop cannot keep re-adding
											// the same record.
											retry.uploadRecord(hm, context, false);
										}
									};
								}).start();
							}
						}
					}
				};
				// Registration happens only while RPluginReceiver is null, so one static receiver
				// is registered at a time.
				IntentFilter filter = new IntentFilter(
						"Action_Plugin_Load_com.mellario.pay.plugin.recordupload");
				mAppContext.registerReceiver(RPluginReceiver, filter);
			}
			// The current data is uploaded at once whatever the receiver's state, and it is queued
			// if the upload fails.
			ret = uploadRecord(data, context, true);
		}
		return ret;
	}
}
