/*
 * Dialog button handler that only reports button index 1 to the UpdateUtils listener when one is
 * set, and otherwise does nothing.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

final class CallbackClickListener implements DialogInterface.OnClickListener {

    final UpdateUtils updateUtils;

    CallbackClickListener(UpdateUtils updateUtils) {
        this.updateUtils = updateUtils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (updateUtils.listener != null) {
            updateUtils.listener.onButtonClick(1);
        }
    }
}
