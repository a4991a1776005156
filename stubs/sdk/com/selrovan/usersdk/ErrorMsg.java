/* Stand-in for the sign-in SDK's login error (com.selrovan.usersdk.ErrorMsg, not served). */
package com.selrovan.usersdk;

public class ErrorMsg {
	public int code;
	public String message;

	public ErrorMsg(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + "|" + message;
	}
}
