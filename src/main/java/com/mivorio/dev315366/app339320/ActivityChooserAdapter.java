/*
 * Supplies the rows of a list that chooses among activities held by an ActivityHistoryModel, each
 * row showing an activity's icon and label, plus an optional single footer row at the end. The row
 * count is the model's activity count, minus one when the default activity is hidden, capped by
 * maxActivityCount, plus one when the footer is on. setMaxActivityCount, setShowFooter and
 * setDefaultItemFlags notify observers only when a value actually changes, while setDataModel
 * always notifies after moving the chooser view's observer to the new model. getCount, getItem and
 * getView read the model without a null check, so a model must be set before the list asks for
 * rows.
 */
package com.mivorio.dev315366.app339320;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {

	/**
	 * When true, one extra row of view type 1 is appended after the activity rows.
	 */
	private boolean showFooter;
	/**
	 * When false and the model has a default activity, that activity is left out: the count drops
	 * by one and getItem shifts every position up by one.
	 */
	private boolean showDefaultItem;
	private ActivityHistoryModel model;
	/**
	 * Marks row 0 as activated, but only while the default item is shown and the activated state
	 * is supported.
	 */
	private boolean highlightDefault;
	/**
	 * Caps the activity rows, not counting the footer; starts at 4.
	 */
	private int maxActivityCount;
	final ActivityChooserView chooserView;

	private ActivityChooserAdapter(ActivityChooserView view) {

		super();
		chooserView = view;

		maxActivityCount = 4;
		showDefaultItem = true;
	}

	/**
	 * Package-level entry point; the byte argument is never read.
	 */
	ActivityChooserAdapter(ActivityChooserView view, byte ignored) {
		this(view);
	}

	/**
	 * Lifts the cap to Integer.MAX_VALUE so every row counts, footer included, and returns the
	 * widest measured row. Both specs are size 0 with mode 0, which is MeasureSpec.UNSPECIFIED, so
	 * each row reports its natural width. One view is passed back into getView each time, as a
	 * list would recycle it, and the cap is restored without a notify so observers never see the
	 * temporary value.
	 */
	public final int measureContentWidth() {
		int originalMaxActivityCount = maxActivityCount;
		int result = 0;
		maxActivityCount = 2147483647;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(result, result);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(result, result);
		int count = getCount();
		View itemView = null;
		int itemType = 0;
		while (itemType < count) {
			itemView = getView(itemType, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			result = Math.max(result, itemView.getMeasuredWidth());
			itemType++;
		}
		maxActivityCount = originalMaxActivityCount;
		return result;
	}

	public final void setMaxActivityCount(int param) {
		if (maxActivityCount != param) {
			maxActivityCount = param;
			notifyDataSetChanged();
		}
	}

	/**
	 * The old model is read through the chooser view's adapter, and observers are only moved while
	 * the view is shown; an IllegalStateException from unregistering is ignored.
	 */
	public final void setDataModel(ActivityHistoryModel model) {

		ActivityHistoryModel oldModel = chooserView.adapter.model;
		if (oldModel != null && chooserView.isShown()) {
			try { oldModel.unregisterObserver(chooserView.modelDataSetObserver); }
			catch(IllegalStateException ex) {}
		}

		this.model = model;
		if (model != null && chooserView.isShown()) {
			model.registerObserver(chooserView.modelDataSetObserver);
		}
		notifyDataSetChanged();
	}

	public final void setShowFooter(boolean param) {
		if (showFooter != param) {
			showFooter = param;
			notifyDataSetChanged();
		}
	}

	public final void setDefaultItemFlags(boolean showDefault, boolean highlight) {
		if (this.showDefaultItem != showDefault || this.highlightDefault != highlight) {
			this.showDefaultItem = showDefault;
			this.highlightDefault = highlight;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity() {
		return model.getDefaultActivity();
	}

	public final int getActivityCount() {
		return model.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return maxActivityCount;
	}

	public final ActivityHistoryModel getDataModel() {
		return model;
	}

	public final boolean isShowDefaultItem() {
		return showDefaultItem;
	}

	@Override
	public final int getCount() {
		// Example: 6 activities with a default that is hidden gives 5, the cap of 4 cuts that to
		// 4, and a footer makes 5.
		int count = model.getActivityCount();
		if (!showDefaultItem && model.getDefaultActivity() != null) {
			count--;
		}
		count = Math.min(count, maxActivityCount);
		if (showFooter) {
			count++;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		switch (getItemViewType(position)) {
			case 0:
				// With the default hidden, row 0 maps to model index 1, row 1 to index 2, and so
				// on.
				if (!showDefaultItem && model.getDefaultActivity() != null) {
					position++;
				}
				return model.getActivity(position);

			// The footer row has no backing activity.
			case 1:
				return null;

			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final long getItemId(int itemId) {
		return (long)itemId;
	}

	@Override
	public final int getItemViewType(int itemId) {
		return showFooter && itemId == getCount() - 1 ? 1 : 0;
	}

	@Override
	public final View getView(int itemId, View view, ViewGroup group) {
		View result;
		switch (getItemViewType(itemId)) {
			case 0:
				// A recycled view is reused only if it carries the activity row id; a footer view
				// has id 1, so it fails this check and a fresh row is inflated.
				if (view == null || view.getId() != R.id.abs__list_item) {
				result = LayoutInflater
					.from(chooserView.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item, group, false);
				} else {
					result = view;
				}

				PackageManager packageManager = chooserView.context.getPackageManager();

				ImageView iconView = (ImageView) result.findViewById(R.id.abs__icon);
				ResolveInfo resolveInfo = (ResolveInfo) getItem(itemId);
				iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
				TextView titleView = (TextView) result.findViewById(R.id.abs__title);
				titleView.setText(resolveInfo.loadLabel(packageManager));
				// The false branch is needed to clear an activated state left on a recycled view.
				if (ActivityChooserView.activatedSupported) {
					if (showDefaultItem && itemId == 0 && highlightDefault) {
						result.setActivated(true);
					} else {
						result.setActivated(false);
					}
				}
				break;

			case 1:
				// Footer views are recognized by the id 1 set below; the title is set only on
				// inflation because it never changes.
				if (view == null || view.getId() != 1) {

					result = LayoutInflater.from(chooserView.getContext())
								 .inflate(R.layout.abs__activity_chooser_view_list_item, group, false);

					result.setId(1);
					TextView textView = (TextView) result.findViewById(R.id.abs__title);
					textView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
				} else {
					result = view;
				}
				break;
			default:
				throw new IllegalArgumentException();
		}
		return result;
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}
}
