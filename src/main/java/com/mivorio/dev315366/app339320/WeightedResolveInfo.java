/*
 * Wraps a ResolveInfo with a mutable float weight; ordering, equality and hashing look only at the
 * weight's bit pattern, never at the activity or the owner.
 */
package com.mivorio.dev315366.app339320;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a resolved activity with a weight.
 * sorts in descending order by weight, LARGEST FIRST
 */
public final class WeightedResolveInfo implements Comparable {
    final ActivityHistoryModel owner;

    public final ResolveInfo resolveInfo;
    /**
     * Changing weight while the object sits in a sorted or hashed collection changes its order and
     * hash.
     */
    public float weight;

    public WeightedResolveInfo(ActivityHistoryModel owner, ResolveInfo info) {
        this.owner = owner;
        resolveInfo = info;
    }

    @Override
    public final int compareTo(Object obj) {
        final WeightedResolveInfo rhs = (WeightedResolveInfo) obj;
        // For non-negative floats the bit patterns rise with the value: with 1.0f (1065353216)
        // against 2.0f (1073741824), the result is 8388608 > 0, so 2.0 sorts first.
        return Float.floatToIntBits(rhs.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        final WeightedResolveInfo other = (WeightedResolveInfo) o;
        // Entries with equal weights are equal whatever they resolve; by floatToIntBits, NaN
        // equals NaN and 0.0 differs from -0.0.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");

        sb.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal shows the float's exact binary value, so 0.1f prints as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));

        return sb.append("]").toString();
    }

}
