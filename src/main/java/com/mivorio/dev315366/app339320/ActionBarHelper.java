/*
 * Reads the action-bar theme index from resources, colours an ActionBarSherlock action bar from
 * the matching entry of a colour array, sets the bar's home and logo display options and title,
 * and turns a home selection into finishing the Activity. The integer from getThemeId is what
 * callers pass as theme to the colouring methods, where it is used as a position in
 * action_bar_theme_colors. No state is kept: every method is static and reads only its arguments
 * and resources. The rest of the methods are one-line aliases, each forwarding to one of the
 * methods above them with its arguments unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of a section: its theme (an index into the action_bar_theme_colors array, chosen by
 * the action_bar_theme integer), the colour that theme gives the bar, the bar's display options and
 * the name the section goes by. The sections call these under many names; each name past the first
 * of its group hands on to it.
 */
public class ActionBarHelper {

    /**
     * Package-private and empty because the class holds no state; ActivityHelper in this package
     * extends it, so the same static members answer under that name too.
     */
    ActionBarHelper() {
    }

    /** The action-bar theme the application selected. */
    public static int getThemeId(Context context) {
        // Reads the resource on every call and caches nothing. Resources.NotFoundException is
        // thrown if the integer is absent.
        return context.getResources().getInteger(R.integer.action_bar_theme);
    }

    /** The name of the list a section shows: the section's own label, else the application's. */
    public static String getThemeName(Context context, int theme) {
        // An Activity gives its current title, which reflects any earlier setTitle call. Any other
        // Context, such as the application, falls back to the application label loaded through the
        // PackageManager.
        if (context instanceof Activity) {
            return ((Activity) context).getTitle().toString();
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Gives the bar the colour of the theme. */
    public static void applyTheme(Context context, ActionBar actionBar, int theme) {
        // obtainTypedArray hands out a pooled TypedArray. The colour is read out first and the
        // array recycled before the drawable is built, because a TypedArray must not be touched
        // after recycle.
        TypedArray colors = context.getResources().obtainTypedArray(R.array.action_bar_theme_colors);
        // theme is a zero-based position in the array, so theme 2 picks the third colour. If that
        // entry holds no colour, the default 0 is used, which as ARGB is fully transparent.
        int color = colors.getColor(theme, 0);
        colors.recycle();
        // A new ColorDrawable is made on each call and replaces the bar's background outright, so
        // a later call with another theme simply recolours the bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /** Gives the bar the colour of the theme again, read through the bar's own context. */
    public static void applyTheme(ActionBar actionBar, int theme) {
        // Lets callers without a Context at hand recolour the bar. The colour array is then read
        // through the bar's themed context.
        applyTheme(actionBar.getThemedContext(), actionBar, theme);
    }

    /** Sets whether the bar shows home as "up" and whether it shows the logo in place of the icon. */
    public static void configure(ActionBar actionBar, boolean homeAsUp, boolean useLogo) {
        // Both flags are set on every call, so passing false clears an option that an earlier call
        // turned on.
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayUseLogoEnabled(useLogo);
    }

    /**
     * Passes the title through unchanged; unlike getThemeName, it applies no fallback.
     */
    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /** Home ("up") finishes the screen; every other item is left to the caller. */
    public static boolean handleOptionsItem(Context context, MenuItem item) {
        // Home is consumed only when the context is an Activity. With any other context or item
        // id, false comes back so the caller's own menu handling runs. true after finish tells the
        // menu system the selection was handled.
        if (item.getItemId() == android.R.id.home && context instanceof Activity) {
            ((Activity) context).finish();
            return true;
        }
        return false;
    }

    /**
     * Each of these names returns the same integer as getThemeId, the index the colouring methods
     * take as theme.
     */
    public static int getThemeColor(Context context) { return getThemeId(context); }
    public static int getActionBarTheme(Context context) { return getThemeId(context); }
    public static int getDefaultTheme(Context context) { return getThemeId(context); }
    public static int getDefaultStyle(Context context) { return getThemeId(context); }
    public static int getStyle(Context context) { return getThemeId(context); }
    public static int getTheme(Context context) { return getThemeId(context); }
    public static int getThemeIndex(Context context) { return getThemeId(context); }
    public static int getThemeStyle(Context context) { return getThemeId(context); }
    public static int resolveTheme(Context context) { return getThemeId(context); }
    public static int resolveThemeId(Context context) { return getThemeId(context); }
    public static int getSourceId(Context context) { return getThemeId(context); }
    public static int getListType(Context context) { return getThemeId(context); }
    public static int getAccentTheme(Context context) { return getThemeId(context); }

    /**
     * Each forwards to getThemeName with its arguments unchanged, so each gives the Activity title
     * or, for other contexts, the application label.
     */
    public static String getTitle(Context context, int theme) { return getThemeName(context, theme); }
    public static String getAppName(Context context, int theme) { return getThemeName(context, theme); }
    public static String getAppTitle(Context context, int theme) { return getThemeName(context, theme); }
    public static String getActivityTitle(Context context, int theme) { return getThemeName(context, theme); }
    public static String getActivityLabel(Context context, int theme) { return getThemeName(context, theme); }
    public static String getLabel(Context context, int theme) { return getThemeName(context, theme); }
    public static String getDisplayName(Context context, int theme) { return getThemeName(context, theme); }
    public static String getSourceName(Context context, int theme) { return getThemeName(context, theme); }
    public static String getShareName(Context context, int theme) { return getThemeName(context, theme); }
    public static String getShareTitle(Context context, int theme) { return getThemeName(context, theme); }
    public static String getDefaultTitle(Context context, int theme) { return getThemeName(context, theme); }
    public static String getThemeLabel(Context context, int theme) { return getThemeName(context, theme); }

    /**
     * These aliases colour the bar, reading the colour array through the given context. configure,
     * setUp and setupActionBar are overloaded, and the argument types decide what they do: with a
     * theme int they colour the bar, but the boolean forms further down set display options
     * instead.
     */
    public static void applyActionBarStyle(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void applyActionBarTheme(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void applySource(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void applyStyle(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void applyThemeColor(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void applyThemeToActionBar(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void configure(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void setUp(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void setupActionBar(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }
    public static void themeActionBar(Context context, ActionBar actionBar, int theme) { applyTheme(context, actionBar, theme); }

    /**
     * These aliases colour the bar, reading resources through the bar's themed context. Because
     * applyTheme keeps no state, refresh, update and the like act exactly as a first call does.
     */
    public static void applyActionBarColor(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyActionBarStyle(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyActionBarTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyBarTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyColor(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyColors(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyThemeColor(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void applyThemeTo(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void configure(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void reapplyTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void refresh(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void refreshActionBar(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void refreshStyle(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void refreshTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void setActionBarColor(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void setBackgroundColor(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void setBarTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void setupActionBar(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void update(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void updateActionBar(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void updateSource(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void updateStyle(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }
    public static void updateTheme(ActionBar actionBar, int theme) { applyTheme(actionBar, theme); }

    /**
     * These aliases take homeAsUp and useLogo and only set those two display options.
     * setBackground here leaves the background as it is.
     */
    public static void configureActionBar(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void configureTitle(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setup(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setUp(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setUpNavigation(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setBackground(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void initActionBar(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void applyActionBarStyle(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void applyStyle(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void styleActionBar(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }
    public static void setHomeIcon(ActionBar actionBar, boolean homeAsUp, boolean useLogo) { configure(actionBar, homeAsUp, useLogo); }

    /**
     * Each returns handleOptionsItem's answer, so only home with an Activity context is consumed.
     */
    public static boolean handleMenuItem(Context context, MenuItem item) { return handleOptionsItem(context, item); }
    public static boolean handleHomeSelected(Context context, MenuItem item) { return handleOptionsItem(context, item); }
    public static boolean handleItem(Context context, MenuItem item) { return handleOptionsItem(context, item); }
    public static boolean onMenuItemSelected(Context context, MenuItem item) { return handleOptionsItem(context, item); }
    public static boolean onOptionsItemSelected(Context context, MenuItem item) { return handleOptionsItem(context, item); }
}
