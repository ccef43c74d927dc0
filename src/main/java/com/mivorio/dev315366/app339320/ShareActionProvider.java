package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share menu item's provider: offers the activities that take the share intent, most used
 * first, as an ActivityChooserView in the action bar or as a sub menu in the overflow, and keeps
 * the choices in the named share history file.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private final Context context;
    /**
     * Each call looks the model up by this name, so change it before the view or sub menu is
     * built.
     */
    private String shareHistoryFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(ActivityHistoryModel.getInstance(context, shareHistoryFileName));
        TypedValue icon = new TypedValue();
        // Gives the resource id of the theme's share icon. Passing true follows references to the
        // final id.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, icon, true);
        view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(icon.resourceId));
        view.setExpandActivityOverflowButtonContentDescription(R.string.abs__shareactionprovider_share_with);
        view.provider = this;
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first so that reopening the menu does not add the rows a second time.
        subMenu.clear();
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(context, shareHistoryFileName);
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < model.getActivityCount(); i++) {
            ResolveInfo info = model.getActivity(i);
            // Item id and order both equal the model index, so onMenuItemClick can pass the id to
            // chooseActivity.
            subMenu.add(0, i, i, info.loadLabel(packageManager)).setIcon(info.loadIcon(packageManager))
                    .setOnMenuItemClickListener(this);
        }
    }

    /** Starts the activity of a sub menu row and records the choice. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(context, shareHistoryFileName);
        Intent intent = model.chooseActivity(item.getItemId());
        // A null intent starts nothing, but the click still counts as handled.
        if (intent != null) {
            context.startActivity(intent);
        }
        return true;
    }

    public void setShareHistoryFileName(String shareHistoryFile) {
        shareHistoryFileName = shareHistoryFile;
    }

    public void setShareIntent(Intent shareIntent) {
        // Applies to the model of the file name set at the time of the call.
        ActivityHistoryModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
