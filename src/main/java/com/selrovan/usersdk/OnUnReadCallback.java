package com.selrovan.usersdk;

/**
 * Set on the message centre through setOnLetterReadCallback.
 */
public interface OnUnReadCallback {
}
