/*
 * Forwards ApkDownloader callbacks to the controller's main-looper handler as messages: progress
 * as what 12, errors as what 11 with the text under "msg", and success as what 10. Nothing is sent
 * while handler is null.
 */
package com.renvanex.sdk.update.utils;

import android.os.Message;
import android.util.Log;

import com.renvanex.sdk.update.download.DownloadCallback;

final class DownloadProgressListener implements DownloadCallback{

    final DownloadController owner;

    DownloadProgressListener(DownloadController owner){
        this.owner = owner;
    }

    @Override
    public final void onDownloadProgress(int downloadSize, int totalSize){
        if (this.owner.handler != null){
            Message msg = new Message();
            msg.what = 12;
            // Both counts are made relative to the resume offset, plus one: with startOffset
            // 1,000, downloadSize 3,000 and totalSize 11,000 the message carries 2,001 and 10,001.
            msg.getData().putInt("downloadSize", downloadSize - this.owner.startOffset + 1);
            msg.getData().putInt("totalSize", totalSize - this.owner.startOffset + 1);
            this.owner.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onError(int errCode, String message){
        Log.i("DownloadActivity", "onError errCode = " + errCode + " message = " + message);
        if (this.owner.handler != null){
            Message msg = new Message();
            msg.what = 11;
            msg.getData().putString("msg", message);
            this.owner.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onSuccess(){
        Log.i("DownloadActivity", "onSuccess");
        if (this.owner.handler != null){
            Message msg = new Message();
            msg.what = 10;
            this.owner.handler.sendMessage(msg);
        }
    }

}
