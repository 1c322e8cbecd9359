/*
 * Copies a file bundled in the app's assets into a directory on external storage, streaming it in
 * 1 KB chunks.
 */
package com.mellario.pay.plugin.woStore.PayInterface;

import android.content.Context;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {

	public static final String CLOSE_UNICOM_CONFIRM_ASSETS = "uni";
	public static final String CLOSE_UNICOM_CONFIRM_DAT = "closeunicomconfirm.dat";
	/**
	 * Root of external storage, turned into a String by concatenating it with an empty string.
	 */
	public static final String CLOSE_UNICOM_CONFIRM_PATH = Environment.getExternalStorageDirectory() + "";
	
/**
 * Reads cAssetsDirectory/cFilename from assets and writes it to cSDPath/cFilename, replacing any
 * existing file; any IOException goes to the caller.
 */
public static void assetsDataToSD(Context c,String cFilename, String cAssetsDirectory,String cSDPath) throws IOException{   
    InputStream is=null;       
    OutputStream fos=null;       
    fos=new FileOutputStream(cSDPath + "/" +cFilename);   
    is=c.getAssets().open(cAssetsDirectory + "/" + cFilename);          
    
    int count = 0;   
    byte[] buffer = new byte[1024];             
    // read returns -1 at end of stream, so the loop stops there.
    while((count = is.read(buffer)) > 0){       
        fos.write(buffer,0,count);           
    }           
    fos.flush();       
    is.close();       
    fos.close();
}

}
