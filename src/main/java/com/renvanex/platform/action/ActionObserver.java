package com.renvanex.platform.action;

import java.util.Observable;
import java.util.Observer;

/** 网络请求异步回调观察者
 */
public class ActionObserver implements Observer {
	private BaseAction action;

	/**
	 * 实例化对象
	 */
	public ActionObserver() {
	}

	/**
	 * 实例化对象
	 * 
	 * @param action
	 *            被观察者（网络请求行为）
	 */
	public ActionObserver(BaseAction action) {
		this.action = action;
	}

	/** action执行异常时业务通知<br>
	 *  默认转交 onFailure 处理，可重写以自定义实现错误行为
	 * @param code 错误码
	 * @param message 错误信息
	 */
	public void onError(int code, String message) {
		// Overriding onFailure also changes error handling unless onError is overridden too.
		onFailure(code, message);
	}

	/** 失败时业务通知<br>
	 *  默认为空实现，可重写该方法以自定义实现失败行为
	 * @param code 错误码
	 * @param message 错误信息
	 */
	public void onFailure(int code, String message) {
	}

	/** 成功数据回调时运行<br>
	 *  默认为空实现，业务逻辑可重写该方法完成<br>
	 * @param struct 参数原型：（JSONObject： 平台自定义封装json/ string：普通字符串）
	 */
	public void onSuccess(Object struct) {
	}

	/**
	 * 重置观察者
	 * 
	 * @param action
	 *            被观察者（网络请求行为）
	 */
	public void setAction(BaseAction action) {
		this.action = action;
	}

	@Override
	/** 通知消息接受时的回调
	 *  @param observable 被观察者
	 *  @param data 通知类型 （0 成功 / 1 失败 / 2 异常）
	 */
	public void update(Observable observable, Object data) {
		// Unboxing throws if data is null or not an Integer; codes other than 0, 1 and 2 are
		// ignored.
		int dataType = (Integer) data;
		switch (dataType) {
		case 0:
			// Reads the fields of the action held by this observer, not the observable passed in,
			// so setAction must be called before notification.
			onSuccess(action.data);
			break;
		case 1:
			onFailure(action.code, action.message);
			break;
		case 2:
			onError(action.code, action.message);
			break;
		default:
			break;
		}
	}
}
