/* Engine stand-in: the native methods of SysFunc, recorded by Engine. */
package com.zensatra.stub.engine;

import com.bf.sysfunc.SysFunc;
import com.zensatra.stub.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SysFunc.class)
public class ShadowSysFunc {
	@Implementation
	protected void Register() {
		Engine.record("SysFunc.Register");
	}

	@Implementation
	protected static void ButtonClickReturn(int notify, int value) {
		Engine.record("SysFunc.ButtonClickReturn", notify, value);
	}

	@Implementation
	protected static void BundleLoginData(int iAreaId, String szUsername, byte[] acSession) {
		Engine.record("SysFunc.BundleLoginData", iAreaId, szUsername, acSession);
	}

	@Implementation
	protected static void BundleRoomData(String szRoomName, int iRoomId, String szRoomAddr, int iRoomPort,
			int iMaxPlayer, int iTableCount, int iChairCount, int iTableStyle, int iPlayType, int iRoomMode,
			String szRoomRule) {
		Engine.record("SysFunc.BundleRoomData", szRoomName, iRoomId, szRoomAddr, iRoomPort, iMaxPlayer,
				iTableCount, iChairCount, iTableStyle, iPlayType, iRoomMode, szRoomRule);
	}

	@Implementation
	protected static void haveBytes(int nBytes) {
		Engine.record("SysFunc.haveBytes", nBytes);
	}

	@Implementation
	protected static void onSmsReceive(String strResp, String strUID) {
		Engine.record("SysFunc.onSmsReceive", strResp, strUID);
	}

	@Implementation
	protected static int nativeInitTTSDK() {
		Engine.record("SysFunc.nativeInitTTSDK");
		return 0;
	}

	@Implementation
	protected static int nativeInitPaySDK(int nSdkID) {
		Engine.record("SysFunc.nativeInitPaySDK", nSdkID);
		return 0;
	}

	@Implementation
	protected static void onPayResult(boolean bResult, int nMsg) {
		Engine.record("SysFunc.onPayResult", bResult, nMsg);
	}

	@Implementation
	protected static void shareBackTTSDK(boolean bResult, int nMsg) {
		Engine.record("SysFunc.shareBackTTSDK", bResult, nMsg);
	}

	@Implementation
	protected static void errorBackTTSDK(int nMsg) {
		Engine.record("SysFunc.errorBackTTSDK", nMsg);
	}

	@Implementation
	protected static void do360SdkLoginGame(String uid, String sessionID) {
		Engine.record("SysFunc.do360SdkLoginGame", uid, sessionID);
	}

	@Implementation
	protected static void sendHeartBeat() {
		Engine.record("SysFunc.sendHeartBeat");
	}
}
