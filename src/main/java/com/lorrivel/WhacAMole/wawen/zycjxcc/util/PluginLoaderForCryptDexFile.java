/*
 * Declares only a native method that takes a context and a string.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;

public class PluginLoaderForCryptDexFile
{
  public static native Object nativeLoadDex(Context paramContext, String paramString);
}
