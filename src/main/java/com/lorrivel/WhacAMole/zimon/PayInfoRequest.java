/*
 * Runnable that posts device, SIM, network, screen and app details as a UTF-8 form to a pay-info
 * endpoint. It then forwards the response body to replyHandler inside a Message bundle under the
 * key "value", leaving what at 0. Only a 200 status produces a message, and other statuses and any
 * exception send nothing, so the receiver gets no signal on failure. run does blocking network
 * I/O, so it belongs on a background thread rather than Android's main thread.
 */
package com.lorrivel.WhacAMole.zimon;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class PayInfoRequest implements Runnable {
  private final Handler replyHandler;
  final WhacAMole mole;

  PayInfoRequest(WhacAMole mole, Handler handler) {
    this.mole = mole;
    this.replyHandler = handler;
  }

  public void run() {
    // Setting the payinfo.url system property replaces the built-in endpoint; otherwise the
    // default is used.
    String url = System.getProperty("payinfo.url", "http://203.0.113.10:8080/websys/api/pay/getInfo.do");
    HttpClient client = new DefaultHttpClient();
    HttpResponse response = null;
    HttpPost post = new HttpPost(url);
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("aid", "10100"));
    parameters.add(new BasicNameValuePair("aver", mole.versionCode));
    parameters.add(new BasicNameValuePair("cid", WhacAMole.channelId));
    parameters.add(new BasicNameValuePair("ph", mole.line1Number));
    parameters.add(new BasicNameValuePair("sc", mole.extraInfo));
    parameters.add(new BasicNameValuePair("icc", mole.simSerial));
    parameters.add(new BasicNameValuePair("imsi", mole.subscriberId));
    parameters.add(new BasicNameValuePair("imei", mole.deviceId));
    // Build.VERSION.SDK is the API level as a string, whereas RELEASE is the user-visible OS
    // version.
    parameters.add(new BasicNameValuePair("plt", Build.VERSION.SDK));
    parameters.add(new BasicNameValuePair("rhv", Build.VERSION.RELEASE));
    parameters.add(new BasicNameValuePair("mdl", Build.MODEL));
    parameters.add(new BasicNameValuePair("ntp", mole.netTypeName));
    parameters.add(new BasicNameValuePair("sw", mole.screenWidth));
    parameters.add(new BasicNameValuePair("sh", mole.screenHeight));
    parameters.add(new BasicNameValuePair("ts", mole.elapsedTime));
    // buildSignature runs when the request runs, so it sees the mole's state at that moment rather
    // than at construction.
    parameters.add(new BasicNameValuePair("sn", mole.buildSignature()));
    try {
      post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
      response = client.execute(post);
      if (response.getStatusLine().getStatusCode() == 200) {
        String value = EntityUtils.toString(response.getEntity());

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", value);
        msg.setData(data);
        this.replyHandler.sendMessage(msg);
      }
    } catch (Exception e) {

      e.printStackTrace();
    } finally {
      // The connection manager is shut down on every path, including exceptions and non-200
      // responses, which releases the client's connections.
      client.getConnectionManager().shutdown();
    }
  }
}
