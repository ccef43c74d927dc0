/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps10 {}
