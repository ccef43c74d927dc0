/*
 * Holds one shared UtilityHolder, created when this class is first loaded.
 */
package com.mivorio.dev315366.app339320;

final class SharedDefaultsHolder
{
    public static final UtilityHolder defaults = new UtilityHolder((byte) 0);
}
