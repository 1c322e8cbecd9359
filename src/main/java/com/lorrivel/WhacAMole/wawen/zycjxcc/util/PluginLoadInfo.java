/*
 * Mutable record for one plugin, with no checking or locking of its own. All three fields start
 * unset (null, null, false), so readers of classLoader must allow for null until a load has
 * succeeded.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import dalvik.system.DexClassLoader;

/**
 * One plugin of PluginLoader: its package, its class loader once loaded, and whether a load was tried.
 */
public class PluginLoadInfo {
	private String pkgName = null;
	private DexClassLoader classLoader = null;
	private boolean tryLoaded = false;

	public String getPkgName() {
		return this.pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public DexClassLoader getClassLoader() {
		return this.classLoader;
	}

	public void setClassLoader(DexClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public boolean isTryLoaded() {
		return this.tryLoaded;
	}

	public void setTryLoaded(boolean tryLoaded) {
		this.tryLoaded = tryLoaded;
	}
}
