/*
 * Folds an object into a running hash with multiplier 37, recursing into arrays element by element
 * so that array contents count, not identity.
 */
package com.mivorio.dev315366.app339320;

import java.lang.reflect.Array;

public final class HashUtils {
    public static int combineHash(int hash, Object obj) {
        // Null adds 0. With seed 17, int[]{1,2} gives 17*37+1=630, then 630*37+2=23312.
        if (obj == null) {
            hash = hash * 37 + 0;
        } else {
            Class cls = obj.getClass();
            if (!cls.isArray()) {
                hash = hash * 37 + obj.hashCode();
            } else {
                int len = Array.getLength(obj);

                for (int i = 0; i < len; ++i) {
                    hash = combineHash(hash, Array.get(obj, i));
                }
            }
        }

        return hash;
    }
}
