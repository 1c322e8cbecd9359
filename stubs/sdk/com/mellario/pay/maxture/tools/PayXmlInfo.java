// Stand-in for the Maxture pay SDK's pay config (outside code that can't be had here): the values
// of the app's payinfo.xml, read by MaxturePayEnv.initEnv.
package com.mellario.pay.maxture.tools;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PayXmlInfo {
    private static final Map<String, String> app = new HashMap<>();
    private static final Map<String, String> uniPayCodes = new HashMap<>();
    private static final Map<String, String> propNames = new HashMap<>();

    /** Takes the attributes of a <payinfo> or <point> element. */
    public static synchronized void read(XmlPullParser parser) {
        if ("payinfo".equals(parser.getName())) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                app.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        } else if ("point".equals(parser.getName())) {
            String num = parser.getAttributeValue(null, "num");
            uniPayCodes.put(num, parser.getAttributeValue(null, "uniPayCode"));
            propNames.put(num, parser.getAttributeValue(null, "prop"));
        }
    }

    public static synchronized String getPayCls() {
        return app.get("payClass");
    }

    public static synchronized String getSkyAppId() {
        return app.get("skyAppId");
    }

    public static synchronized String getUniAppId() {
        return app.get("uniAppId");
    }

    public static synchronized String getUniCpId() {
        return app.get("uniCpId");
    }

    public static synchronized String getUniChannelId() {
        return app.get("uniChannelId");
    }

    public static synchronized String getUniAppName() {
        return app.get("uniAppName");
    }

    public static synchronized String getStrCompay() {
        return app.get("company");
    }

    public static synchronized String getUniPayCode(String payPoint) {
        return uniPayCodes.get(payPoint);
    }

    public static synchronized String getUniPropName(String payPoint) {
        return propNames.get(payPoint);
    }
}
