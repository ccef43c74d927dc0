/*
 * Weights a list of activities by their history and sorts them. onListsLoaded resets each weight
 * to 0, maps package names to activities, adds history record weights walking from the list's end
 * with a decaying factor, and then sorts the activity list in place by WeightedResolveInfo's own
 * ordering.
 */
package com.mivorio.dev315366.app339320;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageSorter implements ListsLoadedCallback {

	final ActivityHistoryModel owner;
	private final Map scores;

	private UsageSorter(ActivityHistoryModel owner) {
		this.owner = owner;
		this.scores = new HashMap();
	}

	// Package-visible entry point; the byte argument is ignored.
	UsageSorter(ActivityHistoryModel owner, byte unused) {
		this(owner);
	}


	@Override
	public final void onListsLoaded(List activities, List historicalRecords) {
		this.scores.clear();
		int size = activities.size();

		int index;
		for (index = 0; index < size; ++index) {
			WeightedResolveInfo info = (WeightedResolveInfo) activities.get(index);
			info.weight = 0.0F;
			String packageName = info.resolveInfo.activityInfo.packageName;
			Map scoresMap = this.scores;
			// With two activities in one package the later one replaces the earlier in the map, so
			// only it gains history weight.
			scoresMap.put(packageName, info);
		}

		// Newest records count fully; each matched older record counts 0.95 times less.
		float factor = 1.0F;

		for (index = historicalRecords.size() - 1; index >= 0; --index) {
			HistoricalRecord record = (HistoricalRecord) historicalRecords.get(index);
			Map scoresMap = this.scores;
			String recordPackage = record.activity.getPackageName();
			WeightedResolveInfo info = (WeightedResolveInfo) scoresMap.get(recordPackage);
			// Records whose package has no activity are skipped and do not shrink the factor;
			// reading from the end, records A, B, A of weight 1 give A 1 + 0.9025 = 1.9025 and B
			// 0.95.
			if (info != null) {
				float currentWeight = info.weight;
				float recordWeight = record.weight;
				float newWeight = currentWeight + recordWeight * factor;
				info.weight = newWeight;
				factor *= 0.95F;
			}
		}

		Collections.sort(activities);
	}
}
