/*
 * Checks getOrderString on one fixed set of fields. Values are form-encoded (space as "+",
 * reserved characters as %XX), merchantPasswd is left out of the query and serves only as the
 * signing key, unset reserved fields appear empty, and merchantSign comes first.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkyPaySignerInfoTest {
  @Test
  public void orderStringIsTheSignedQueryOfItsFields() {
    SkyPaySignerInfo info = new SkyPaySignerInfo();
    info.setMerchantId("m1");
    info.setMerchantPasswd("pw");
    info.setAppId("a1");
    info.setNotifyAddress("http://h/n?x=1");
    info.setAppName("n");
    info.setAppVersion("1");
    info.setPayType("1");
    info.setPrice("200");
    info.setOrderId("o1");
    info.setReserved1("r 1", true);
    String query = "merchantId=m1&appId=a1&notifyAddress=http%3A%2F%2Fh%2Fn%3Fx%3D1&appName=n&appVersion=1"
        + "&payType=1&price=200&orderId=o1&reserved1=r+1&reserved2=&reserved3=";
    // the MD5 of the query followed by "&key=pw"
    assertEquals("merchantSign=20a919711d24d1cbe410e55790f4e9cb&" + query, info.getOrderString());
  }
}
