package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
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

	private static PluginChecker instance = null;

	private Context context = null;
	private HashMap pluginVersions = null;
	private HashMap pluginPaths = null;
	private HashMap pluginSignatures = null;

	private AssetManager assetManager = null;
	private String[] assetFiles = null;

	private PluginChecker(Context context) {
		this.context = null;
		this.pluginVersions = null;
		this.pluginPaths = null;
		this.assetManager = null;
		this.assetFiles = null;

		this.context = context;
		this.pluginVersions = new HashMap();
		this.pluginPaths = new HashMap();
		this.pluginSignatures = new HashMap();
	}

	private static int getApkVersionCode(Context context, String fileName) {
		PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(
				fileName, 1);
		int versionValue = -1;
		if (pkg != null) {
			versionValue = pkg.versionCode;
		}
		return versionValue;
	}

	private synchronized Integer getPluginVerInAssets(String paramString) {
		loadAssetFileList();
		Integer ret = 0;
		if ((this.assetFiles == null) || (this.assetFiles.length == 0)) {
			return ret;
		}
		String str1 = paramString + "_v";
		// asset files are named "<pkgName>_v<version>.pl"
		for (Object obj : this.assetFiles) {
			String str2 = (String) obj;
			if ((str2.startsWith(str1)) && (str2.endsWith(".pl"))) {
				str2 = str2.replace(str1, "").replace(".pl", "");
				ret = Integer.valueOf(str2);
				return ret;
			}
		}

		return ret;
	}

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

			if (jarFile != null) {
				try {
					jarFile.close();
					jarFile = null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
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

	private static String bytesToHex(byte[] bytes) {
		char[] hexArray = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexArray[(j * 2)] = ((char) (v >> 4 & 0xF));
			hexArray[(j * 2)] = ((char) (hexArray[(j * 2)] >= '\n' ? hexArray[(j * 2)]
					- '\n' + 97 : hexArray[(j * 2)] + '0'));
			hexArray[(j * 2 + 1)] = ((char) (v & 0xF));
			hexArray[(j * 2 + 1)] = ((char) (hexArray[(j * 2 + 1)] >= '\n' ? hexArray[(j * 2 + 1)]
					- '\n' + 97 : hexArray[(j * 2 + 1)] + '0'));
		}
		return new String(hexArray);
	}

	private void loadAssetFileList() {
		if (this.assetManager == null) {
			this.assetManager = this.context.getAssets();
		}

		if (this.assetFiles == null) {
			try {
				String[] files = this.assetManager.list("zmfiles");
				this.assetFiles = files;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isPluginOK(String pkgName, String fullPath) {
		boolean ret = false;

		File f = new File(fullPath);
		if (f.exists()) {
			try {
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
							.getPackageArchiveInfo(fullPath, 1);
					String pkg = null;
					if (info != null) {
						pkg = info.packageName;
					}
					int pkgver = getApkVersionCode(this.context, fullPath);
					if ((pkgName.equals(pkg))
							&& (((Integer) this.pluginVersions.get(pkg))
									.intValue() <= pkgver)) {
						ret = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!ret) {
				f.delete();
			}
		}

		return ret;
	}

	// true when the apk is signed with the certificate of the plugin shipped in the assets
	synchronized boolean isSignedAsAssets(String pkgName, File apk) {
		if (!this.pluginSignatures.containsKey(pkgName)) {
			File shipped = new File(this.context.getCacheDir(), pkgName + ".pl");
			this.pluginSignatures.put(pkgName, retrieveFileFromAssets(pkgName,
					shipped.getPath()) ? getApkSignature(shipped) : null);
			shipped.delete();
		}
		String skySignature = (String) this.pluginSignatures.get(pkgName);
		return skySignature != null && skySignature.equalsIgnoreCase(getApkSignature(apk));
	}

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
			String[] arrayOfString;
			int j = (arrayOfString = this.assetFiles).length;
			for (int i = 0; i < j; i++) {
				Object obj = arrayOfString[i];
				String file = (String) obj;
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

	public static synchronized PluginChecker getInstance(Context paramContext) {
		if (instance == null) {
			instance = new PluginChecker(paramContext);
		}
		return instance;
	}

	public long getAvailSdcardSize() {
		long ret = 0L;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			StatFs sdcardStat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());

			ret = (long) sdcardStat.getBlockSize() * sdcardStat.getAvailableBlocks();
		}
		return ret;
	}

	public String getPkgVerNameFromApk(Context context, String pkg) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				pkg, 1);
		String ver = null;
		if (info != null) {
			ver = info.versionName;
		}
		return ver;
	}

	public synchronized String getPluginFullPath(String paramString) {
		String pluginFullPath = null;

		if ((this.pluginVersions.containsKey(paramString))
				&& (this.pluginPaths.containsKey(paramString))) {
			pluginFullPath = (String) this.pluginPaths.get(paramString);
		} else {
			if ((!this.pluginVersions.containsKey(paramString))
					|| (((Integer) this.pluginVersions.get(paramString))
							.intValue() < 0)) {
				this.pluginVersions.put(paramString,
						getPluginVerInAssets(paramString));
			}

			String strSdCardPath = getSDPluginPath(paramString);
			int sdCardVer = -1;
			if (isPluginOK(paramString, strSdCardPath)) {
				sdCardVer = getApkVersionCode(this.context, strSdCardPath);
			}

			String strRomPath = getROMPluginPath(paramString);
			int romVer = -1;
			if (isPluginOK(paramString, strRomPath)) {
				romVer = getApkVersionCode(this.context, strRomPath);
			}

			if ((sdCardVer < 0) && (romVer < 0)) {
				// no usable plugin installed: extract it from the assets, preferring the SD card
				boolean hasSDCard = Environment.getExternalStorageState()
						.equals("mounted");
				boolean canWriteSdCard = getAvailSdcardSize() > 5242880L;
				if ((hasSDCard) && (canWriteSdCard)
						&& (retrieveFileFromAssets(paramString, strSdCardPath))
						&& (isPluginOK(paramString, strSdCardPath))) {
					pluginFullPath = strSdCardPath;
				} else if (((retrieveFileFromAssets(paramString, strRomPath)))
						&& (isPluginOK(paramString, strRomPath))) {
					pluginFullPath = strRomPath;
				}
			} else if (sdCardVer >= romVer) {
				this.pluginVersions.put(paramString, Integer.valueOf(sdCardVer));

				this.pluginPaths.put(paramString, strSdCardPath);

				pluginFullPath = strSdCardPath;
			} else {
				this.pluginVersions.put(paramString, Integer.valueOf(romVer));

				this.pluginPaths.put(paramString, strRomPath);

				pluginFullPath = strRomPath;
			}
		}
		return pluginFullPath;
	}

	public Integer getPluginVersion(String pluginName) {
		Integer ret = 0;
		if (TextUtils.isEmpty(pluginName)) {
			return ret;
		}

		if (!this.pluginVersions.containsKey(pluginName)) {
			getPluginFullPath(pluginName);
		}
		ret = (Integer) this.pluginVersions.get(pluginName);
		if ((ret == null) || (ret.intValue() <= 0)) {
			ret = 0;
		}

		return ret;
	}

	public String getROMPluginPath(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();

		String localDir = this.context.getDir("skypay_newsdk", 0)
				.getAbsolutePath() + File.separator + "plugins/";
		File dir = new File(localDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		localStringBuilder.append(localDir);
		localStringBuilder.append(paramString);
		localStringBuilder.append(".apk");
		return localStringBuilder.toString();
	}

	public String getSDPluginPath(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		String localDir = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.mellario.pay.newsdk/plugins/";

		File dir = new File(localDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		localStringBuilder.append(localDir);
		localStringBuilder.append(paramString);
		localStringBuilder.append(".apk");
		return localStringBuilder.toString();
	}

	public synchronized void updatePluginInfo(String pkgName, String pluginPath) {
		if (pkgName != null) {
			int ver = getApkVersionCode(this.context, pluginPath);
			this.pluginVersions.put(pkgName, Integer.valueOf(ver));
		}
	}

}
