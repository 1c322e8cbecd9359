/*
 * A ConcurrentHashMap keyed by package name, so the load thread and callers can read and update
 * entries without outside locks. The constructor copies the given map, which must hold no null
 * keys or values.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util.collection;

import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins that PluginLoader knows, by package name; shared by the load thread and the callers.
 */
public class PluginMap extends ConcurrentHashMap<String, PluginLoadInfo> {
	public PluginMap(Map<String, PluginLoadInfo> plugins) {
		super(plugins);
	}
}
