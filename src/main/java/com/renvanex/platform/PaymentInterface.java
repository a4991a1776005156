package com.renvanex.platform;

import android.app.Activity;

import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.OrderRequestAction;
import com.renvanex.platform.executor.PaymentExecutor;
import com.renvanex.platform.util.AnalyticsData;

import java.util.Map;

/**
 * Base of the payment bridge: pay places the order with the server, which adds its trade_code and
 * callbacks to the order, then pays it through the platform's thirdPay.
 */
public abstract class PaymentInterface {

	/**
	 * Created on first getInstance; activity is set by PlatformSdk.init, so pay before init runs
	 * with a null activity.
	 */
	private static PaymentInterface instance;
	private static PlatformSdkListener listener;
	protected Activity activity;

	public static PaymentInterface getInstance() {
		if (instance == null) {
			instance = new PaymentExecutor();
		}
		return instance;
	}

	public static PlatformSdkListener getListener() {
		return listener;
	}

	public abstract Object getExt();

	public abstract void thirdPay(Map<String, String> orders, PlatformSdkListener listener);

	/**
	 * The listener gets thirdPay's code (200 paid, 201 failed, 202 cancelled), or 201 when the
	 * server does not take the order.
	 */
	public void pay(final Map<String, String> order, final PlatformSdkListener listener) {
		// Each pay replaces the stored listener; getListener hands out the latest one.
		PaymentInterface.listener = listener;
		AnalyticsData.payServerEvent(activity);
		final OrderRequestAction action = new OrderRequestAction(activity);
		action.buildRequest(order);
		action.addObserver(new ActionObserver(action) {
			@Override
			public void onSuccess(Object struct) {
				AnalyticsData.payServerResEvent(activity, AnalyticsData.DATA_SUCCESS, "success");
				// The platform payment starts only after the server takes the order; its result is
				// logged, then passed on unchanged.
				thirdPay(order, new PlatformSdkListener() {
					@Override
					public void onCallBack(int code, String msg) {
						AnalyticsData.payThirdResEvent(activity, code, msg);
						listener.onCallBack(code, msg);
					}
				});
			}

			@Override
			public void onFailure(int code, String message) {
				AnalyticsData.payServerResEvent(activity, AnalyticsData.DATA_FAIL, message);
				// A server refusal and a network error both become 201, with the server or HTTP
				// code and message after the prefix, split by '|'.
				listener.onCallBack(201, "下单失败|" + code + "|" + message);
			}
		});
		action.execute();
	}
}
