/*
 * Keeps one DexClassLoader per plugin package, built from the apk path that PluginChecker
 * resolves. loadPluginDCL registers the package and starts a low-priority thread running loadTask,
 * while loadPluginDCLSync loads on the calling thread. The sync path resolves the path, swaps in a
 * validated pending "<pkg>.new.apk" update, clears old optimized dex output, then creates the
 * loader. Entries live in pluginInfos, and an entry with no loader and no try-loaded flag is what
 * getInfoToLoad hands out. sendLoadResult broadcasts an outcome.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorrivel.whacamole.wawen.zycjxcc.util.collection.PluginMap;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class PluginLoader {

	Context appContext = null;

	PluginChecker checker = null;
	PluginMap pluginInfos = null;
	private File dexDir = null;
	/**
	 * Alias of this, so synchronized(lock) in isPluginLoading shares the monitor of the
	 * synchronized methods.
	 */
	final Object lock;
	/**
	 * Replaced only when absent, finished or interrupted, so requests made while it runs share one
	 * thread.
	 */
	private Thread loadThread = null;
	private Runnable loadTask = new PluginLoadTask(this);
	public static PluginLoader instance = null;

	private PluginLoader(Context context) {
		this.appContext = context.getApplicationContext();
		this.checker = PluginChecker.getInstance(this.appContext);
		this.pluginInfos = new PluginMap(new HashMap<>());
		this.lock = this;
	}

	// returns the first plugin that has neither been loaded nor tried yet
	static PluginLoadInfo getInfoToLoad(PluginLoader loader) {
		PluginLoadInfo loadInfo = null;
		if (loader.pluginInfos != null && !loader.pluginInfos.isEmpty()) {
			Iterator<String> iterator = loader.pluginInfos.keySet().iterator();
			while (iterator.hasNext()) {
				String pkgName = iterator.next();
				loadInfo = loader.pluginInfos.get(pkgName);
				if (loadInfo != null && loadInfo.getClassLoader() == null
						&& !loadInfo.isTryLoaded()) {
					return loadInfo;
				}
			}
			return null;
		}
		return loadInfo;
	}

	/**
	 * When PluginChecker finds no path, this falls back to the external path, else the private
	 * path, whose ".new.apk" sibling exists, or returns null. For a registered package, a valid
	 * sibling replaces the apk at that path. Otherwise a valid sibling in the other location
	 * replaces it there, the old apk is deleted, and that other path is returned. Any replacement
	 * clears the loader and records the new version.
	 */
	final String resolvePluginPath(String pkgName) {
		PluginLoadInfo loadInfo = this.pluginInfos
				.get(pkgName);
		String pluginPath = this.checker.getPluginFullPath(pkgName);
		if (pluginPath == null) {
			pluginPath = this.checker.getSDPluginPath(pkgName);
			String newPath = pluginPath.replace(pkgName + ".apk", pkgName
					+ ".new.apk");
			File f = new File(newPath);
			if (!f.exists()) {
				pluginPath = this.checker.getROMPluginPath(pkgName);

				newPath = pluginPath.replace(pkgName + ".apk", pkgName
						+ ".new.apk");
				f = new File(newPath);
				if (!f.exists()) {
					pluginPath = null;
				}
			}
			if (pluginPath == null) {
				return null;
			}
		}
		boolean needReload = false;
		if (loadInfo != null) {
			boolean replaced = false;
			String newPath = pluginPath.replace(pkgName + ".apk", pkgName
					+ ".new.apk");
			File f = new File(newPath);
			if (f.exists()) {
				if (isPluginApkValid(pkgName, f)) {
					File oldFile = new File(pluginPath);
					if (oldFile.exists()) {
						oldFile.delete();
					}
					f.renameTo(oldFile);
					needReload = true;
				}
			} else {
				// look for an update in the other storage location
				String otherPath;
				// A path under /data/data/<own package> counts as the private copy, so the update
				// is sought on external storage, and the other way round.
				if (pluginPath
						.indexOf("/data/data/" + this.appContext.getPackageName()) != -1)
					otherPath = this.checker.getSDPluginPath(pkgName);
				else {
					otherPath = this.checker.getROMPluginPath(pkgName);
				}
				newPath = otherPath.replace(pkgName + ".apk", pkgName
						+ ".new.apk");
				f = new File(newPath);
				if ((f.exists()) && (isPluginApkValid(pkgName, f))) {
					File oldFile = new File(pluginPath);
					if (oldFile.exists()) {
						oldFile.delete();
					}
					f.renameTo(new File(otherPath));
					replaced = true;
				}
				if (replaced) {
					pluginPath = otherPath;
					needReload = true;
				}
			}
			if (needReload) {
				loadInfo.setClassLoader(null);
				this.checker.updatePluginInfo(pkgName, pluginPath);
			}
		}

		return pluginPath;
	}

	/**
	 * Sent as "Action_Plugin_Load_<pkgName>", with the sender package, the success flag and the
	 * path as extras.
	 */
	static void sendLoadResult(PluginLoader loader, String pkgName,
			String pkgPath, boolean result) {
		Intent intent = new Intent("Action_Plugin_Load_" + pkgName);
		intent.putExtra("broadcast_src", loader.appContext.getPackageName());
		intent.putExtra("result", result);
		intent.putExtra("pkgPath", pkgPath);
		loader.appContext.sendBroadcast(intent);
	}

	/**
	 * Deletes only the first regular file whose name contains key; the match is by substring.
	 */
	private static void deleteFilesContaining(File dir, String key) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if ((!f.isFile()) || (!f.getName().contains(key)))
					continue;
				f.delete();
				break;
			}
		}
	}

	/**
	 * Accepts the file only when it parses, declares pkgName and carries the bundled signature; in
	 * every other case, including an exception while parsing, the file is deleted.
	 */
	private boolean isPluginApkValid(String pkgName, File apkfile) {
		boolean ret = false;
		if (apkfile.exists()) {
			PackageInfo pkgInfo = null;
			PackageManager pm = this.appContext.getPackageManager();
			try {
				pkgInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_ACTIVITIES);
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				String apkPkgName = appInfo.packageName;
				if (!pkgName.equals(apkPkgName)
						|| !this.checker.isSignedAsAssets(pkgName, apkfile)) {
					apkfile.delete();
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				apkfile.delete();
			}
		}
		return ret;
	}

	public static synchronized PluginLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PluginLoader(context);
		}
		return instance;
	}

	public DexClassLoader getDclLoaded(String pluginId) {
		if (this.pluginInfos.containsKey(pluginId)) {
			return this.pluginInfos.get(pluginId)
					.getClassLoader();
		}
		return null;
	}

	public boolean isDclLoaded(String pluginId) {
		boolean ret = false;
		if (this.pluginInfos.containsKey(pluginId)) {
			PluginLoadInfo temp = this.pluginInfos
					.get(pluginId);
			ret = temp.getClassLoader() != null;
		}
		return ret;
	}

	/**
	 * True for any registered package without a loader, which covers both pending and already
	 * failed attempts.
	 */
	public boolean isPluginLoading(String pluginId) {
		boolean ret = false;

		synchronized (this.lock) {
			PluginLoadInfo loadPluginInfo = this.pluginInfos
					.get(pluginId);
			if (loadPluginInfo != null && loadPluginInfo.getClassLoader() == null) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * A class name starting with "." gets the package name in front: ".Main" in "com.x" becomes
	 * "com.x.Main". Returns null when no loader exists or the class is not found.
	 */
	public Class loadClass(String pkgName, String clsName) {
		if ((clsName != null) && (clsName.startsWith("."))) {
			clsName = pkgName + clsName;
		}
		PluginLoadInfo dclInfo = this.pluginInfos.get(pkgName);
		if (dclInfo != null) {
			if (dclInfo.getClassLoader() != null) {
				try {
					return dclInfo.getClassLoader().loadClass(clsName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when a loader already exists. Otherwise it resets the try flag so
	 * getInfoToLoad offers the entry again, and it returns false while the thread works.
	 */
	public synchronized boolean loadPluginDCL(String pkgName) {
		boolean ret = false;
		PluginLoadInfo loadInfo = null;
		if (!this.pluginInfos.containsKey(pkgName)) {
			loadInfo = new PluginLoadInfo();
			loadInfo.setPkgName(pkgName);
			this.pluginInfos.put(pkgName, loadInfo);
		} else {
			loadInfo = this.pluginInfos.get(pkgName);
			loadInfo.setTryLoaded(false);
		}
		if (loadInfo.getClassLoader() == null) {
			if ((this.loadThread == null) || (!this.loadThread.isAlive())
					|| (this.loadThread.isInterrupted())) {
				this.loadThread = new Thread(this.loadTask);

				this.loadThread.setPriority(Thread.MIN_PRIORITY);
				this.loadThread.start();
			}
		} else {
			ret = true;
		}
		return ret;
	}

	public synchronized boolean loadPluginDCLSync(String pkgName) {
		boolean ret = false;
		PluginLoadInfo loadInfo = null;
		if (!this.pluginInfos.containsKey(pkgName)) {
			loadInfo = new PluginLoadInfo();
			loadInfo.setPkgName(pkgName);
			this.pluginInfos.put(pkgName, loadInfo);
		} else {
			loadInfo = this.pluginInfos.get(pkgName);
			loadInfo.setTryLoaded(false);
		}
		if (loadInfo.getClassLoader() == null) {
			// When resolution gives null, PluginChecker is asked directly.
			String checkedPath = resolvePluginPath(loadInfo.getPkgName());
			if (checkedPath == null) {
				checkedPath = this.checker.getPluginFullPath(loadInfo
						.getPkgName());
			}
			// Marked as tried before the path check, so a missing apk is not tried again until a
			// later load request resets the flag.
			loadInfo.setTryLoaded(true);
			if (TextUtils.isEmpty(checkedPath)) {
				return ret;
			}
			if (this.dexDir == null) {
				this.dexDir = this.appContext.getDir("dex", Context.MODE_PRIVATE);
			}

			// Removes a file for this package from the optimized-dex directory before the new
			// loader writes its output there.
			deleteFilesContaining(this.dexDir, loadInfo.getPkgName());

			DexClassLoader dcl = null;
			try {

				dcl = new DexClassLoader(checkedPath,
						this.dexDir.getAbsolutePath(), null, this.appContext
								.getClassLoader());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dcl != null) {
				loadInfo.setClassLoader(dcl);
				ret = true;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Starts an asynchronous load when the package is unknown or has no loader.
	 */
	public synchronized void loadWhenDownSucc(String pkgName) {
		PluginLoadInfo loadInfo = this.pluginInfos
				.get(pkgName);
		if ((loadInfo == null) || (loadInfo.getClassLoader() == null)) {
			loadPluginDCL(pkgName);
		}
	}

	/**
	 * The loop stops right after removing, so the iterator never advances over the changed map; a
	 * later load builds a new loader.
	 */
	public synchronized void unloadPluginDCL(String pluginId) {
		for (String id : this.pluginInfos.keySet()) {
			if (id.equals(pluginId)) {
				this.pluginInfos.remove(pluginId);
				break;
			}
		}
	}
}
