/* Stand-in for the sign-in and billing SDK's app settings (com.yyh.sdk, not served). */
package com.yyh.sdk;

public class CPInfo {
	public boolean needAccount;
	public int loginId;
	public String loginKey;
	public String appid;
	public String publicKey;
	public String privateKey;
	/** 0 landscape, 1 portrait */
	public int orientation;
}
