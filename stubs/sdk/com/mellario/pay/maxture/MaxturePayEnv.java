// Stand-in for the Maxture pay SDK's environment (outside code that can't be had here): initEnv
// reads the app's pay config asset, payinfo.xml, into PayXmlInfo.
package com.mellario.pay.maxture;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.mellario.pay.maxture.interfaces.MaxturePayEnvInterface;
import com.mellario.pay.maxture.tools.PayXmlInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class MaxturePayEnv implements MaxturePayEnvInterface {
    private static MaxturePayEnv instance;
    private final Context context;

    private MaxturePayEnv(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MaxturePayEnv getInstance(Context context) {
        if (instance == null) {
            instance = new MaxturePayEnv(context);
        }
        return instance;
    }

    @Override
    public void initEnv() {
        try (InputStream in = context.getAssets().open("payinfo.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    PayXmlInfo.read(parser);
                }
            }
        } catch (Exception e) {
            Log.w("MaxturePayEnv", "no pay config", e);
        }
    }

    @Override
    public String getPayCls() {
        return PayXmlInfo.getPayCls();
    }
}
