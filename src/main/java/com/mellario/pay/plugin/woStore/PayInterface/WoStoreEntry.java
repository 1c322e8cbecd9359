/*
 * Plugs the com.unicom.dcLoader SDK into the MaxturePayInterface framework. startPay runs initPay
 * again, which copies a data file to external storage and initialises the SDK. It then has
 * dealPayInfo parse the pay string into fields, waits two seconds, and reads the pay code, app and
 * company details from PayXmlInfo before calling the SDK's pay. The SDK listener turns the result
 * code into a key=value message and posts it to the caller's Handler, along with a Bundle from
 * getPayData. The listener and getPayData read the fields that dealPayInfo filled, so they depend
 * on that call having run first.
 */
package com.mellario.pay.plugin.woStore.PayInterface;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;
import com.mellario.pay.maxture.interfaces.MaxturePayInterface;
import com.mellario.pay.maxture.tools.PayXmlInfo;
import com.unicom.dcLoader.Utils;
import com.unicom.dcLoader.Utils.UnipayPayResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WoStoreEntry extends MaxturePayInterface{
	/**
	 * Uses the parent class's simple name, so log lines from this class appear under that tag.
	 */
	static final String tag=MaxturePayInterface.class.getSimpleName();
	// 是否调用计费控件的返回值
	public static final int ShowPluginResult_YES = 1;
	public static final int ShowPluginResult_NO = 0;

	// 支付消息 
	public static final String MSG_CODE = "msg_code";
	public static final int MSG_TO_APP = 1000;
	public static final String PAY_STATUS = "pay_status";
	public static final String PAY_PRICE = "pay_price";
	public static final String ERROR_CODE = "error_code";

	public static final int ERRCODE_PAYFAILED = 591;	//表示支付失败
	public static final int ERRCODE_PAYCANCEL = 592;	//表示支付取消
	
	public static final String KEY_FEECODE = "feecode";
	public static final String KEY_SPCODE= "spcode";
	public static final String KEY_SMSID = "smsid";
	public static final String KEY_PAYCHL = "paychannel";
	public static final String KEY_PAYID = "payid";
	public static final String KEY_PAYMETHOD = "paymethod";
	
	
	public static final String CurPayType = "1035";
	public static final String CurPaySpCode = "418";
	/**
	 * Set by dealPayInfo from a price given in fen, e.g. "600" becomes 6.0.
	 */
	Float mPrice = null; // in Yuan
	/**
	 * Pay point parsed from payInfo; it is the key for looking up the SDK pay code and prop name
	 * in PayXmlInfo.
	 */
	private String mSkyPayPoint = null; // from payinfo
	private String mSkyOrderId = null; // from payinfo
	private String mUniPayPoint = null; // 联通计费点
	private String mUniCompany = null; //前台显示联通公司名称
	@Override
	public boolean checkPayInfo(String payInfo) {
		// Accepts only strings that start with "1035#", e.g. "1035#7#600#A1" but not "1035".
		return payInfo != null && payInfo.startsWith(CurPayType + "#");
	}
	@Override
	public  void 	initPay	(	Context 		context)
	{
		PLog.i(tag, "initPay");
		try {
			// A failed copy is only logged, and SDK initialisation still goes ahead.
			Tools.assetsDataToSD(context, Tools.CLOSE_UNICOM_CONFIRM_DAT, Tools.CLOSE_UNICOM_CONFIRM_ASSETS, Tools.CLOSE_UNICOM_CONFIRM_PATH);
		} catch (IOException e) {
			PLog.w(tag, "unzip close unicom confirm file failed!!!");
		}
        Utils.getInstances().initSDK(context, 0);
		
	};
	
	@Override
	public void startPay(final Activity activity, String payInfo,final Handler handler) {
		// initPay runs on every payment, so the asset copy and SDK init repeat each time.
		initPay(activity);
		try{
			// Parse exceptions are printed and swallowed, and the pay call then uses whatever the
			// fields hold.
			dealPayInfo(activity,payInfo);
		}catch(Exception e){
			e.printStackTrace();
		}
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            PLog.w(tag, "maxture sdk startpay thread sleep exception : " + e);
        }
        mUniPayPoint = PayXmlInfo.getUniPayCode(mSkyPayPoint);
        mUniCompany =PayXmlInfo.getStrCompay();
        // If the config gives no company name, a fixed default name is used.
        if (mUniCompany==null||mUniCompany.isEmpty()) {
        	PLog.i(tag, "mUniCompany is normal static ---");
        	mUniCompany="示例公司";
        }
        PLog.i(tag, "PayXmlInfo.getUniAppId() : "+PayXmlInfo.getUniAppId());
        PLog.i(tag, "PayXmlInfo.getUniCpId() : "+PayXmlInfo.getUniCpId());
        PLog.i(tag, "PayXmlInfo.getUniChannelId() : "+PayXmlInfo.getUniChannelId());
        PLog.i(tag, "PayXmlInfo.getUniAppName() : "+PayXmlInfo.getUniAppName());
        PLog.i(tag, "mUniPayPoint : "+mUniPayPoint);
        PLog.i(tag, "PayXmlInfo.getUniPropName(mSkyPayPoint) : "+PayXmlInfo.getUniPropName(mSkyPayPoint));
        PLog.i(tag, "mPrice.toString() : "+mPrice.toString());
        PLog.i(tag, "mSkyOrderId : "+mSkyOrderId);
        PLog.i(tag, "mUniCompany : "+mUniCompany);
        // The price goes to the SDK as the float's string in yuan, e.g. "6.0".
        Utils.getInstances().pay(activity, PayXmlInfo.getUniAppId(), PayXmlInfo.getUniCpId(), PayXmlInfo.getUniChannelId(), PayXmlInfo.getUniAppName(), mUniCompany, mUniPayPoint, PayXmlInfo.getUniPropName(mSkyPayPoint), mPrice.toString(), mSkyOrderId, new UnipayPayResultListener() {
            @Override
            public void PayResult(String uniorder, int resultCode, String Msg) {
            	PLog.i(tag, "IPayCallback onResult resultCode : "+resultCode);
            	PLog.i(tag, "IPayCallback onResult resultDescript : "+Msg);
                String result = null;
                // Code 1 maps to msg_code=100&pay_status=102&pay_price=<fen> and code 2 adds
                // error_code=591 with pay_status=101. Any other code is treated as a cancel,
                // giving msg_code=101&error_code=592 with no price; with mPrice 6.0 the price
                // field is 600.
                switch (resultCode) {
                    case 1: // 成功
                    	result = MSG_CODE + "=" + 100 + "&" + PAY_STATUS + "=" + 102 +
    					"&" + PAY_PRICE + "=" + ((int)(mPrice * 100)) ;
                        break;
                    case 2: // 失败
                    	result = MSG_CODE + "=" + 100 + "&" + PAY_STATUS + "=" + 101 +
    					"&" + PAY_PRICE + "=" + ((int)(mPrice * 100)) + "&" 
    							+ ERROR_CODE + "=" + ERRCODE_PAYFAILED;
                        break;
                    default: // 取消
                    	result = MSG_CODE + "=" + 101 + "&" + 
    					ERROR_CODE + "=" + ERRCODE_PAYCANCEL;
                        break;
                }
                PLog.i(tag, "onResult mHandler : "+handler);
                PLog.i(tag, "onResult result : "+result);
                // With a null handler the result is dropped. Otherwise the message carries the
                // result string in obj, ShowPluginResult_YES in arg1, and the pay Bundle.
                if (handler != null)
        		{
        			Message msg = handler.obtainMessage(MSG_TO_APP);
        			msg.obj = result;
        			msg.arg1 = ShowPluginResult_YES;
        			msg.setData(getPayData(activity));
        			msg.sendToTarget();
        		}

            }
        });
		
		
	}

	/**
	 * Handles two formats. In "NNNN#payPoint#priceFen#orderId", a prefix of "0000" means no order
	 * id is taken. Otherwise payPointNum=digits and price=digits are searched anywhere, e.g.
	 * "payPointNum=7&price=600".
	 */
	private void dealPayInfo(Activity activity,String payInfo){
		PLog.i(tag,"dealPayInfo payInfo="+payInfo);
		// Input shorter than five characters makes substring or charAt throw, and startPay catches
		// that.
		String orderId = payInfo.substring(0,4);
		char split = payInfo.charAt(4);
		String price = null;
		if(TextUtils.isDigitsOnly(orderId)&&split == '#'){
			PLog.i(tag,"called by plugin");
			String[] info=payInfo.split("#");
			// If the split does not give exactly four parts, no field is set and price stays null,
			// so the later parse throws.
			if(info.length == 4){
				mSkyPayPoint = info[1];
				price = info[2];
				if(!orderId.equals("0000")){
					mSkyOrderId = info[3];
					PLog.i(tag,"get order id from server, mOrderId=" + mSkyOrderId);
				}else{
					PLog.i(tag,"fail to get order id from server");
				}
			}
		}else{
			PLog.i(tag,"dealPayInfo called by cp");
			Pattern payPointPattern = Pattern.compile("payPointNum=\\d*");
			Pattern pricePattern = Pattern.compile("price=\\d*");
			Matcher payPointMatcher = payPointPattern.matcher(payInfo);
			Matcher priceMatcher = pricePattern.matcher(payInfo);
			if(payPointMatcher.find()){
				mSkyPayPoint = payPointMatcher.group().replace("payPointNum=", "");
			}
			if(priceMatcher.find())
	    		price = priceMatcher.group().replace("price=", "");
			
		}
		// Converts fen to yuan: "600" becomes 6.0.
		mPrice = Float.parseFloat(price)/100;
    	// If no order id came from payInfo, one is built locally from the app id and pay point.
    	if(TextUtils.isEmpty(mSkyOrderId)){
    		mSkyOrderId = WoStoreOrderInfoUtil.getOrderId(activity,PayXmlInfo.getSkyAppId(),mSkyPayPoint);
    		PLog.i(tag,"generate order id by local, mOrderId=" + mSkyOrderId);
    	}
    	PLog.i(tag, "dealPayInfo mPayPoint=" + mSkyPayPoint + ", mPrice="+mPrice);
	}
	
	@Override
	public  String 	getAbility	(	Context 		context)
	{
		AssetManager assetManager = context.getAssets();
		// Returns "03" when the asset opens with bytes available and "00" when it opens but
		// reports none. If opening throws, the initial "03" is kept.
		String result = "03";
		 
		try {
			InputStream ins = assetManager.open("unicom_resource.dat");
			if(ins != null && ins.available() != 0){
				result = "03";
			}else{
				result = "00";
			}
			if(ins != null)
				ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return result;
	};
	
	@Override
	public void 	exitApp	(	Activity 		activity,final MaxturePayExit exit)
	{
		// Calls the game's exit callback directly, with no SDK step first.
		if(exit != null)
			exit.gameExit();
	};
	
	/**
	 * Holds the SDK pay code, the fixed sp code, sms id and channel, and a pay id made of the
	 * millisecond timestamp followed by the subscriber ID. Reading the subscriber ID needs
	 * phone-state permission.
	 */
	final Bundle getPayData(Context context)
	{
		TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String imsi = tel.getSubscriberId();

		Bundle bundle = new Bundle();
		
		bundle.putString(KEY_FEECODE, mUniPayPoint);
        bundle.putString(KEY_SPCODE, CurPaySpCode);
        bundle.putInt(KEY_SMSID, 123);
        bundle.putString(KEY_PAYCHL, "0000");
        bundle.putString(KEY_PAYID, System.currentTimeMillis() + imsi);
		return bundle;
	};
	
}
