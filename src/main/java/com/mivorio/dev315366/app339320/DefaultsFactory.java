/*
 * Holds no state or methods; the byte-taking constructor only delegates to the private one.
 */
package com.mivorio.dev315366.app339320;

public final class DefaultsFactory {

    private DefaultsFactory() {
        super();
    }

    DefaultsFactory(byte unused) {
        this();
    }
}
