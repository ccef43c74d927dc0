/*
 * Cannot be built from outside the package, and the byte constructor ignores its argument.
 */
package com.mivorio.dev315366.app339320;

public final class UtilityHolder {
    private UtilityHolder() { }

    UtilityHolder(byte b) {
    	this();
    }
}
