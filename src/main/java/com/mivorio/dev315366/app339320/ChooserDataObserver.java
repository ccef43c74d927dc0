package com.mivorio.dev315366.app339320;

import android.database.DataSetObserver;

/**
 * Forwards data changes from the chooser model to the view's adapter, so its list stays in step.
 */
final class ChooserDataObserver extends DataSetObserver
{
	final ActivityChooserView chooserView;

	ChooserDataObserver(ActivityChooserView chooserview)
	{
		super();
		chooserView = chooserview;
	}

	public final void onChanged()
	{
		super.onChanged();
		// Without this forward the list would keep showing old entries after the model changes.
		chooserView.adapter.notifyDataSetChanged();
	}

	public final void onInvalidated()
	{
		super.onInvalidated();
		chooserView.adapter.notifyDataSetInvalidated();
	}
}
