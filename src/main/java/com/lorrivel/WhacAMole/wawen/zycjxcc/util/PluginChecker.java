/*
 * Locates a usable plugin apk for a package name by choosing between a copy on external storage
 * and one in the app-private directory. When neither copy passes the checks, it extracts a bundled
 * copy from the "zmfiles" assets. isPluginOK accepts a candidate only if its manifest certificate
 * matches the bundled asset's, it declares the package name, and its version code is at least the
 * recorded one; a rejected file is deleted. getPluginFullPath drives the process and fills the
 * shared version and path maps, which getPluginVersion and updatePluginInfo also read or change.
 * One instance, from getInstance, serves the process, and most methods that touch the maps
 * synchronize on it.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginChecker {

	/**
	 * Created once by getInstance with the first context passed; contexts passed to later calls
	 * are ignored.
	 */
	private static PluginChecker instance = null;

	private Context context = null;
	/**
	 * Per package, the lowest acceptable version code. It starts as the version parsed from the
	 * asset name and is replaced by the version of the installed apk that is chosen; isPluginOK
	 * rejects files below it.
	 */
	private HashMap<String, Integer> pluginVersions = null;
	/**
	 * Paths chosen by getPluginFullPath. An entry here plus one in pluginVersions lets later calls
	 * return without checking files again.
	 */
	private HashMap<String, String> pluginPaths = null;
	/**
	 * Hex of each bundled asset's first certificate, computed once per package. A null is cached
	 * too when the asset is missing or unreadable, and then every signature check for that package
	 * fails.
	 */
	private HashMap<String, String> pluginSignatures = null;

	private AssetManager assetManager = null;
	/**
	 * Listed on first need and kept; stays null if listing throws, so the next call tries again.
	 */
	private String[] assetFiles = null;

	private PluginChecker(Context context) {
		this.context = context;
		this.pluginVersions = new HashMap<>();
		this.pluginPaths = new HashMap<>();
		this.pluginSignatures = new HashMap<>();
	}

	/**
	 * Reads the version code from an apk file without installing it; -1 when the archive cannot be
	 * parsed.
	 */
	private static int getApkVersionCode(Context context, String fileName) {
		PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(
				fileName, PackageManager.GET_ACTIVITIES);
		int versionValue = -1;
		if (pkg != null) {
			versionValue = pkg.versionCode;
		}
		return versionValue;
	}

	/**
	 * Parses the number between "_v" and ".pl" in the first matching asset name, e.g.
	 * "com.x_v12.pl" gives 12. Returns 0 when nothing matches or no assets are listed; a
	 * non-numeric middle part makes Integer.valueOf throw NumberFormatException.
	 */
	private synchronized Integer getPluginVerInAssets(String pkgName) {
		loadAssetFileList();
		Integer ret = 0;
		if ((this.assetFiles == null) || (this.assetFiles.length == 0)) {
			return ret;
		}
		String prefix = pkgName + "_v";
		// asset files are named "<pkgName>_v<version>.pl"
		for (String file : this.assetFiles) {
			if ((file.startsWith(prefix)) && (file.endsWith(".pl"))) {
				file = file.replace(prefix, "").replace(".pl", "");
				ret = Integer.valueOf(file);
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Returns the first certificate that signed AndroidManifest.xml, as lowercase hex. Exceptions
	 * are printed and give null, as does an empty certificate result.
	 */
	private static String getApkSignature(File apk) {
		JarFile jarFile = null;

		String certStr = null;
		try {
			jarFile = new JarFile(apk);

			JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
			byte[] readBuffer = new byte[8192];

			Certificate[] certs = readCertificates(jarFile, je, readBuffer);

			if (certs != null) {
				byte[] certBytes = certs[0].getEncoded();
				certStr = bytesToHex(certBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
					jarFile = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return certStr;
	}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first: 0xA5 gives "a5". Nibble
	 * values 10 to 15 map to 'a' to 'f' and 0 to 9 map to '0' to '9'.
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexArray = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexArray[(j * 2)] = ((char) (v >> 4 & 0xF));
			hexArray[(j * 2)] = ((char) (hexArray[(j * 2)] >= 10 ? hexArray[(j * 2)]
					- 10 + 'a' : hexArray[(j * 2)] + '0'));
			hexArray[(j * 2 + 1)] = ((char) (v & 0xF));
			hexArray[(j * 2 + 1)] = ((char) (hexArray[(j * 2 + 1)] >= 10 ? hexArray[(j * 2 + 1)]
					- 10 + 'a' : hexArray[(j * 2 + 1)] + '0'));
		}
		return new String(hexArray);
	}

	private void loadAssetFileList() {
		if (this.assetManager == null) {
			this.assetManager = this.context.getAssets();
		}

		if (this.assetFiles == null) {
			try {
				this.assetFiles = this.assetManager.list("zmfiles");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the file exists, carries the bundled signature, declares pkgName and
	 * has a version code not below the pluginVersions entry for pkgName. getPluginFullPath stores
	 * that entry before calling this.
	 */
	private boolean isPluginOK(String pkgName, String fullPath) {
		boolean ret = false;

		File f = new File(fullPath);
		if (f.exists()) {
			try {
				// Sets mode 644 (owner read/write, everyone read); a failure is only printed and
				// the checks still run.
				Process chmod = Runtime.getRuntime().exec(
						new String[] { "chmod", "644", fullPath });
				chmod.waitFor();
				chmod.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (isSignedAsAssets(pkgName, f)) {
					PackageInfo info = this.context.getPackageManager()
							.getPackageArchiveInfo(fullPath, PackageManager.GET_ACTIVITIES);
					String pkg = null;
					if (info != null) {
						pkg = info.packageName;
					}
					int pkgver = getApkVersionCode(this.context, fullPath);
					if ((pkgName.equals(pkg))
							&& (this.pluginVersions.get(pkg) <= pkgver)) {
						ret = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Deleting the rejected file leaves the path free, so getPluginFullPath can extract a
			// fresh copy from the assets there.
			if (!ret) {
				f.delete();
			}
		}

		return ret;
	}

	// true when the apk is signed with the certificate of the plugin shipped in the assets
	synchronized boolean isSignedAsAssets(String pkgName, File apk) {
		if (!this.pluginSignatures.containsKey(pkgName)) {
			// The bundled asset is written to the cache directory only to read its certificate and
			// is removed right after.
			File shipped = new File(this.context.getCacheDir(), pkgName + ".pl");
			this.pluginSignatures.put(pkgName, retrieveFileFromAssets(pkgName,
					shipped.getPath()) ? getApkSignature(shipped) : null);
			shipped.delete();
		}
		String skySignature = this.pluginSignatures.get(pkgName);
		return skySignature != null && skySignature.equalsIgnoreCase(getApkSignature(apk));
	}

	/**
	 * Returns null after an IOException or when jarEntry is null.
	 */
	private static Certificate[] readCertificates(JarFile jarFile,
			JarEntry jarEntry, byte[] readBuffer) {
		try {
			InputStream is = jarFile.getInputStream(jarEntry);

			// the entry has to be read completely before its certificates are available
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
			}
			is.close();
			return jarEntry != null ? jarEntry.getCertificates() : null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the first asset named "<pkgName>_v*.pl" to toPath, deleting any file already there
	 * first. Returns false when no such asset exists or copying fails; after an IOException the
	 * partly written file is removed. The finally block closes the streams again on every path.
	 */
	private synchronized boolean retrieveFileFromAssets(String pkgName,
			String toPath) {
		boolean ret = false;
		File f = new File(toPath);
		if (f.exists()) {
			f.delete();
		}
		loadAssetFileList();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			for (String file : this.assetFiles) {
				if ((file.startsWith(pkgName + "_v"))
						&& (file.endsWith(".pl"))) {
					is = this.assetManager.open("zmfiles" + File.separator
							+ file);
					break;
				}
			}
			if (is == null) {
				return ret;
			}
			f.createNewFile();
			fos = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			if (f.exists()) {
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (f.exists()) {
				f.delete();
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static synchronized PluginChecker getInstance(Context context) {
		if (instance == null) {
			instance = new PluginChecker(context);
		}
		return instance;
	}

	/**
	 * Free bytes on mounted external storage, as block size times available blocks. The cast to
	 * long before multiplying avoids int overflow: 4096-byte blocks with 2000 free give 8,192,000.
	 * Returns 0 when not mounted.
	 */
	public long getAvailSdcardSize() {
		long ret = 0L;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs sdcardStat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());

			ret = (long) sdcardStat.getBlockSize() * sdcardStat.getAvailableBlocks();
		}
		return ret;
	}

	public String getPkgVerNameFromApk(Context context, String pkg) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				pkg, PackageManager.GET_ACTIVITIES);
		String ver = null;
		if (info != null) {
			ver = info.versionName;
		}
		return ver;
	}

	/**
	 * A cached path is returned as is. Otherwise the asset version becomes the minimum, both
	 * copies are checked, and the higher valid version wins, with the external copy winning a tie.
	 * When neither copy is valid, the asset is extracted to external storage if it is mounted with
	 * more than 5242880 bytes (5 MB) free, else to the private directory. The extracted path is
	 * not cached, and the result is null when everything fails.
	 */
	public synchronized String getPluginFullPath(String pkgName) {
		String pluginFullPath = null;

		if ((this.pluginVersions.containsKey(pkgName))
				&& (this.pluginPaths.containsKey(pkgName))) {
			pluginFullPath = this.pluginPaths.get(pkgName);
		} else {
			// A negative entry, which updatePluginInfo stores for an unreadable apk, is refreshed
			// from the assets.
			if ((!this.pluginVersions.containsKey(pkgName))
					|| (this.pluginVersions.get(pkgName) < 0)) {
				this.pluginVersions.put(pkgName,
						getPluginVerInAssets(pkgName));
			}

			String strSdCardPath = getSDPluginPath(pkgName);
			int sdCardVer = -1;
			if (isPluginOK(pkgName, strSdCardPath)) {
				sdCardVer = getApkVersionCode(this.context, strSdCardPath);
			}

			String strRomPath = getROMPluginPath(pkgName);
			int romVer = -1;
			if (isPluginOK(pkgName, strRomPath)) {
				romVer = getApkVersionCode(this.context, strRomPath);
			}

			if ((sdCardVer < 0) && (romVer < 0)) {
				// no usable plugin installed: extract it from the assets, preferring the SD card
				boolean hasSDCard = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				boolean canWriteSdCard = getAvailSdcardSize() > 5242880L;
				if ((hasSDCard) && (canWriteSdCard)
						&& (retrieveFileFromAssets(pkgName, strSdCardPath))
						&& (isPluginOK(pkgName, strSdCardPath))) {
					pluginFullPath = strSdCardPath;
				} else if (((retrieveFileFromAssets(pkgName, strRomPath)))
						&& (isPluginOK(pkgName, strRomPath))) {
					pluginFullPath = strRomPath;
				}
			} else if (sdCardVer >= romVer) {
				this.pluginVersions.put(pkgName, Integer.valueOf(sdCardVer));

				this.pluginPaths.put(pkgName, strSdCardPath);

				pluginFullPath = strSdCardPath;
			} else {
				this.pluginVersions.put(pkgName, Integer.valueOf(romVer));

				this.pluginPaths.put(pkgName, strRomPath);

				pluginFullPath = strRomPath;
			}
		}
		return pluginFullPath;
	}

	/**
	 * Resolves the plugin first when no entry exists. An empty name, or a null, zero or negative
	 * entry, gives 0.
	 */
	public Integer getPluginVersion(String pluginName) {
		Integer ret = 0;
		if (TextUtils.isEmpty(pluginName)) {
			return ret;
		}

		if (!this.pluginVersions.containsKey(pluginName)) {
			getPluginFullPath(pluginName);
		}
		ret = this.pluginVersions.get(pluginName);
		if ((ret == null) || (ret.intValue() <= 0)) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Builds "<private dir>/plugins/<pkgName>.apk", creating the plugins directory if needed.
	 */
	public String getROMPluginPath(String pkgName) {
		StringBuilder localStringBuilder = new StringBuilder();

		String localDir = this.context.getDir("skypay_newsdk", Context.MODE_PRIVATE)
				.getAbsolutePath() + File.separator + "plugins/";
		File dir = new File(localDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		localStringBuilder.append(localDir);
		localStringBuilder.append(pkgName);
		localStringBuilder.append(".apk");
		return localStringBuilder.toString();
	}

	/**
	 * Same layout under the external storage root; the result of mkdirs is not checked.
	 */
	public String getSDPluginPath(String pkgName) {
		StringBuilder localStringBuilder = new StringBuilder();
		String localDir = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.mellario.pay.newsdk/plugins/";

		File dir = new File(localDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		localStringBuilder.append(localDir);
		localStringBuilder.append(pkgName);
		localStringBuilder.append(".apk");
		return localStringBuilder.toString();
	}

	/**
	 * Stores the apk's version code, or -1 when the file cannot be parsed; a null name is ignored.
	 */
	public synchronized void updatePluginInfo(String pkgName, String pluginPath) {
		if (pkgName != null) {
			int ver = getApkVersionCode(this.context, pluginPath);
			this.pluginVersions.put(pkgName, Integer.valueOf(ver));
		}
	}

}
