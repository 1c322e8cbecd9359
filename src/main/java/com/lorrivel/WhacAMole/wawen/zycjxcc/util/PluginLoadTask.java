/*
 * Each pass takes the next entry from PluginLoader.getInfoToLoad and loads it synchronously on
 * this thread. It then broadcasts the package, the checker's full path for it and the boolean
 * result, failure included. The loop ends once getInfoToLoad returns null.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

/**
 * The body of PluginLoader's load thread: loads, one after another, every plugin not yet tried,
 * and broadcasts each result.
 */
class PluginLoadTask implements Runnable {
	private final PluginLoader loader;

	PluginLoadTask(PluginLoader loader) {
		this.loader = loader;
	}

	public void run() {
		PluginLoadInfo loadInfo;
		while ((loadInfo = PluginLoader.getInfoToLoad(this.loader)) != null) {
			String pkgName = loadInfo.getPkgName();
			boolean result = this.loader.loadPluginDCLSync(pkgName);
			PluginLoader.sendLoadResult(this.loader, pkgName,
					this.loader.checker.getPluginFullPath(pkgName), result);
		}
	}
}
