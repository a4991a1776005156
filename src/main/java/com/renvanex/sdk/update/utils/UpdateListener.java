package com.renvanex.sdk.update.utils;

/**
 * 统计及更新监听回调
 */
public interface UpdateListener {

    /**
     * 提示框按钮点击
     *
     * @param button 0为确定(安装/更新)，1为取消
     */
    void onButtonClick(int button);

    /**
     * 补丁合成状态
     *
     * @param version 新版本号
     * @param status  1为合成成功，其他为失败
     */
    void onPatchApkStatus(String version, int status);
}
