/*
 * Declares a single query, isActive, whose meaning each implementing class supplies.
 */
package com.mivorio.dev315366.app339320;

public interface StateCheck {
    boolean isActive();
}
