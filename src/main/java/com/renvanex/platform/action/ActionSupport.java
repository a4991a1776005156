package com.renvanex.platform.action;

import android.content.Context;

/** BaseAction 的旧名：请求内容由 putReqData 组装
 */
public abstract class ActionSupport extends BaseAction {

	/**
	 * putReqData must set pContent before execute; request sends it unchanged.
	 */
	public ActionSupport(Context context) {
		super(context);
	}

	/** 组装请求内容 pContent */
	public abstract void putReqData(Object... params);
}
