/*
 * Tests PluginLoader with fresh state for each test. newLoader clears PluginChecker's private
 * static instance by reflection and PluginLoader.instance directly, so getInstance builds a new
 * loader and checker. The tests cover asynchronous loading with broadcasts, synchronous load and
 * unload, replacement by a .new.apk file, and refusal of a plugin whose signature differs from the
 * shipped asset.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import static com.lorrivel.WhacAMole.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellario.pay.plugin.main.main.EpsPluginEntry;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
  private static final String MAIN = "com.mellario.pay.plugin.main";
  private static final String MISSING = "com.mellario.pay.plugin.missing";
  private static final String ENTRY = ".main.EpsPluginEntry";

  private final Context context = RuntimeEnvironment.getApplication();
  private PluginLoader loader;

  @Before
  public void newLoader() throws Exception {
    Field checker = PluginChecker.class.getDeclaredField("instance");
    checker.setAccessible(true);
    checker.set(null, null);
    PluginLoader.instance = null;
    loader = PluginLoader.getInstance(context);
  }

  @Test
  public void loadsPluginsOnItsThreadAndBroadcastsEachResult() throws Exception {
    Map<String, Intent> results = new HashMap<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        results.put(intent.getAction(), intent);
      }
    };
    IntentFilter filter = new IntentFilter("Action_Plugin_Load_" + MAIN);
    filter.addAction("Action_Plugin_Load_" + MISSING);
    // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

    // Both calls only queue the load and return false, whether or not the plugin exists.
    assertFalse(loader.loadPluginDCL(MAIN));
    assertFalse(loader.loadPluginDCL(MISSING));
    // waitFor idles the looper, which delivers the broadcasts the load thread sends.
    waitFor(() -> results.size() == 2);

    Intent loaded = results.get("Action_Plugin_Load_" + MAIN);
    assertTrue(loaded.getBooleanExtra("result", false));
    assertTrue(SdkUtils.isSelfBroadcast(context, loaded));
    // pkgPath is the checker's full path, which ends in the package name plus ".apk".
    assertTrue(loaded.getStringExtra("pkgPath").endsWith(MAIN + ".apk"));
    assertFalse(results.get("Action_Plugin_Load_" + MISSING).getBooleanExtra("result", true));
    assertSame(EpsPluginEntry.class, loader.loadClass(MAIN, ENTRY));
    assertNull(loader.loadClass(MISSING, ENTRY));
    // With the plugin loaded, loadPluginDCL returns true at once.
    assertTrue(loader.loadPluginDCL(MAIN));
  }

  @Test
  public void syncLoadAndUnload() {
    assertTrue(loader.loadPluginDCLSync(MAIN));
    assertTrue(loader.isDclLoaded(MAIN));
    assertFalse(loader.loadPluginDCLSync(MISSING));
    // A synchronous load leaves nothing queued, so MAIN is not reported as loading.
    assertFalse(loader.isPluginLoading(MAIN));

    loader.unloadPluginDCL(MAIN);
    assertFalse(loader.isDclLoaded(MAIN));
    // After unloading, loadClass answers null, just as it does for a missing plugin.
    assertNull(loader.loadClass(MAIN, ENTRY));
  }

  @Test
  public void newApkReplacesThePluginOnTheNextLoad() throws Exception {
    assertTrue(loader.loadPluginDCLSync(MAIN));
    File plugin = new File(loader.checker.getPluginFullPath(MAIN));
    File newApk = new File(plugin.getParent(), MAIN + ".new.apk");

    try (InputStream in = context.getAssets().open("zmfiles/" + MAIN + "_v1.pl")) {
      Files.copy(in, newApk.toPath());
    }
    // A known modification time lets the test tell later that this file became the plugin file.
    newApk.setLastModified(1000000L);

    // A new loader is needed because the old one already holds MAIN as loaded.
    PluginLoader.instance = null;
    loader = PluginLoader.getInstance(context);
    assertTrue(loader.loadPluginDCLSync(MAIN));
    // The replacement moves .new.apk onto the plugin path, keeping its modification time.
    assertFalse(newApk.exists());
    assertEquals(1000000L, plugin.lastModified());
    assertSame(EpsPluginEntry.class, loader.loadClass(MAIN, ENTRY));
  }

  @Test
  public void onlyAPluginSignedAsTheShippedOneIsLoadedAndNoOneElseMayWriteIt() throws Exception {
    Path foreign = Paths.get("target/apk/foreign.apk");
    File plugin = new File(loader.checker.getROMPluginPath(MAIN));
    // Puts a differently signed APK at the ROM plugin path before loading.
    Files.copy(foreign, plugin.toPath());
    // The load still succeeds, afterwards the file holds the shipped asset's bytes, and others
    // have no write permission on it.
    assertTrue(loader.loadPluginDCLSync(MAIN));
    byte[] shipped;
    try (InputStream in = context.getAssets().open("zmfiles/" + MAIN + "_v1.pl")) {
      shipped = in.readAllBytes();
    }
    assertArrayEquals(shipped, Files.readAllBytes(plugin.toPath()));
    assertFalse(Files.getPosixFilePermissions(plugin.toPath()).contains(PosixFilePermission.OTHERS_WRITE));

    File newApk = new File(plugin.getParent(), MAIN + ".new.apk");
    // A differently signed .new.apk is deleted on the next load, and the plugin file keeps the
    // shipped bytes.
    Files.copy(foreign, newApk.toPath());
    PluginLoader.instance = null;
    loader = PluginLoader.getInstance(context);
    assertTrue(loader.loadPluginDCLSync(MAIN));
    assertFalse(newApk.exists());
    assertArrayEquals(shipped, Files.readAllBytes(plugin.toPath()));
  }
}
