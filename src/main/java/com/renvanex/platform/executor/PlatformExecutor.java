/*
 * Configures and starts the app-store SDK for this platform and reports readiness to the user and
 * payment listeners. init reads the needAccount, loginId, loginKey, appID and key properties, sets
 * the screen orientation and calls YYHSDKAPI.init; the lifecycle overrides only delegate to the
 * base class.
 */
package com.renvanex.platform.executor;

import android.app.Activity;

import com.selrovan.usersdk.Account;
import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.SystemUtil;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.YYHSDKAPI;

public class PlatformExecutor extends PlatformSdk {

	@Override
	public String getPlatformId() {
		return "20012";
	}

	@Override
	public String getPlatformName() {
		return "singleSelrovan";
	}


	@Override
	public String getPlatformVersion() {
		return "7.2.0";
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void init(Activity activity) {
		super.init(activity);
		// Forwards SDK account switches as 115 and logouts as 107 to the user listener; it is
		// registered only when needAccount is true.
		AccountCallback callback = new AccountCallback() {
			
			@Override
			public void onSwitchAccount(Account preAcc, Account curAcc) {
				UserInterface.getListener().onCallBack(115, "切换账号成功");
			}
			
			@Override
			public void onLogout() {
				UserInterface.getListener().onCallBack(107, "登出成功");
			}
		};
		//横屏还是竖屏
		boolean isLandscape = SystemUtil.getScreenOrient(activity) == 0;
		
		CPInfo cpInfo = new CPInfo();
		cpInfo.needAccount = false;
		
		// Boolean.parseBoolean yields false for a missing value or anything but true (ignoring
		// case), which disables account login and drops the callback.
		boolean isneedAccount = Boolean.parseBoolean(getPropertie("needAccount"));
		System.out.println("needAccount = "+isneedAccount);
		if(isneedAccount){
			cpInfo.needAccount = true;
			// loginId must be a decimal integer whenever needAccount is true, or init throws
			// before the SDK starts.
			cpInfo.loginId = Integer.parseInt(getPropertie("loginId"));
			cpInfo.loginKey = getPropertie("loginKey");
		}else{
			callback = null;
		}
		cpInfo.appid = getPropertie("appID");
		cpInfo.publicKey = getPropertie("publicKey");
		cpInfo.privateKey = getPropertie("privateKey");
		// cpInfo.orientation = 0 为横屏
		// cpInfo.orientation = 1 为竖屏
		cpInfo.orientation = isLandscape?0:1;
		
		YYHSDKAPI.init(activity, cpInfo, callback);
		// The readiness codes, 100 to the user listener and 205 to the payment listener, are sent
		// only after YYHSDKAPI.init returns and only when a payment listener is registered.
		if (PaymentExecutor.getListener() != null) {
			UserInterface.getListener().onCallBack(100, null);
			PaymentInterface.getListener().onCallBack(205, null);
		}
	}


	@Override
	public void release() {
		super.release();
	}
}
