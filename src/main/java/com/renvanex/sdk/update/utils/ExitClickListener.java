/*
 * Dialog button listener that ends the whole process with System.exit(0), not just the dialog.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

/**
 * 退出操作的listener
 */
final class ExitClickListener implements DialogInterface.OnClickListener {

    final DownloadController owner;

    ExitClickListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }

}
