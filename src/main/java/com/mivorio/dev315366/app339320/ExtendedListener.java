/*
 * Adds no methods; any ExtendedListener is simply a BaseListener.
 */
package com.mivorio.dev315366.app339320;

public interface ExtendedListener extends BaseListener {}
