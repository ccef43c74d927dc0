/*
 * Holds one shared DefaultsFactory instance, created once when this class is first loaded.
 */
package com.mivorio.dev315366.app339320;

final class ConstantsHolder
{
	public final static DefaultsFactory defaults = new DefaultsFactory((byte) 0);

	ConstantsHolder()
	{
	}
}
