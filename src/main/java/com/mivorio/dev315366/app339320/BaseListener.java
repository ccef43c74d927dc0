package com.mivorio.dev315366.app339320;

/**
 * The common parent of the package's listener interfaces; it has no members.
 */
public interface BaseListener {}
