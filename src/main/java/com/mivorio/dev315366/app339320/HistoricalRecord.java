/*
 * Immutable value holding a component name, a long time and a float weight, with equality over all
 * three fields and a matching hash code.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class HistoricalRecord
{
	public final ComponentName activity;

	public final long time;

	public final float weight;

	public HistoricalRecord(ComponentName activityName, long time, float weight)
	{
		this.activity = activityName;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * The name is parsed with ComponentName.unflattenFromString, which returns null for a string
	 * without a slash; equals and hashCode accept a null activity.
	 */
	public HistoricalRecord(String activityName, long time, float weight)
	{
		this(ComponentName.unflattenFromString(activityName), time, weight);
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		if (getClass() != o.getClass())
		{
			return false;
		}
		HistoricalRecord other = (HistoricalRecord) o;
		if (activity == null)
		{
			if (other.activity != null)
			{
				return false;
			}
		}
		else if (!activity.equals(other.activity))
		{
			return false;
		}
		if (time != other.time)
		{
			return false;
		}
		// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ,
		// which keeps equals consistent with hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
		{
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// Folds the long time into an int by xoring its high and low 32 bits.
		result = prime * result + ((int) (time ^ (time >>> 32)));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(activity);
		builder.append("; time:").append(time);
		// new BigDecimal(weight) prints the exact binary value, for example 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
