package com.bf.prettysdk;

/**
 * User plugin; it reports back through UserWrapper.
 */
public interface InterfaceUser {
}
