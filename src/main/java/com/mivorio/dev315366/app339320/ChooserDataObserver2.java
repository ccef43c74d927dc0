/*
 * Forwards each data-set change of an observed adapter to
 * ActivityChooserView.handleDataSetChanged, for the view it was built with, after running the base
 * onChanged.
 */
package com.mivorio.dev315366.app339320;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {

   ChooserDataObserver2(ActivityChooserView view) {
      this.chooserView = view;
   }

   @Override
   public final void onChanged() {
      super.onChanged();
      ActivityChooserView.handleDataSetChanged(this.chooserView);
   }

   final ActivityChooserView chooserView;
}
