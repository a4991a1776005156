/*
 * Turns an order map into an app-store SDK payment request and reports the outcome to the caller's
 * listener as numeric codes. thirdPay reads the product, price, order id and notify URL from the
 * map, builds PayParams and starts payment on the inherited activity. The SDK callback then maps
 * success to 200, failure code 2 to 202 and any other failure to 201.
 */
package com.renvanex.platform.executor;

import android.text.TextUtils;

import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.PlatformSdkListener;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentExecutor extends PaymentInterface {

	/**
	 * Static, so each call overwrites the values of the previous order for every instance.
	 */
	private static String orderId;
	private static String number;
	private static int price;
	private static final String ARG_NUMBER = "number";
	@Override
	public void thirdPay(Map<String, String> orders,
			final PlatformSdkListener listener) {
		number = orders.get("product_id");
		String clientCallback = orders.get("client_callback");
		if (!TextUtils.isEmpty(clientCallback)) {
			try {
				JSONObject extendJson = new JSONObject(clientCallback);
				// Without a number field the product_id stays the ware id.
				number = extendJson.optString(ARG_NUMBER, number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// product_price here, and number at buildWaresid, must be decimal integers, or
		// NumberFormatException is thrown before startPay runs.
		price = Integer.valueOf(orders.get("product_price"));
		orderId = orders.get("trade_code");
		if(TextUtils.isEmpty(orderId)){
		    orderId = orders.get("order_id");
		}
		String payUrl = orders.get("platform_notify_url");
		if(TextUtils.isEmpty(payUrl)){
		    payUrl = orders.get("notify_url");
		}
		PayParams payParams = new PayParams();
		payParams.buildWaresid(Integer.parseInt(number))
				.buildWaresName(orders.get("product_name"))
				.buildCporderid(orderId).buildPrice(price)
				.buildCpprivateinfo(orderId).buildNotifyurl(payUrl);
		
		YYHSDKAPI.startPay(activity, payParams, new PayResultCallback() {

			@Override
			public void onPaySuccess(int arg0, String arg1) {
				listener.onCallBack(200, "支付成功");
			}

			@Override
			public void onPayFaild(int arg0, String arg1) {
				switch (arg0) {
				case 2:
					listener.onCallBack(202, "");
					break;
				default:
					// Keeps the SDK code and message: code 5 with message x gives 支付失败|5|x.
					listener.onCallBack(201, "支付失败|"+arg0+"|"+arg1);
					break;
				}
			}
		});
	}

	@Override
	public Object getExt() {
		return null;
	}
}
