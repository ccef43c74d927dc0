/*
 * Enumerates the swipe directions NONE, DOWN and UP.
 */
package com.mivorio.dev315366.app339320;

public enum SwipeDirection {
   NONE,
   DOWN,
   UP
}
