package com.mivorio.dev315366.app339320;

import android.content.Context;

/**
 * Answers, for a screen of the app ("list" is a section's playlist screen), whether its action bar
 * shows the application's logo in place of its icon: it does when the manifest gives the application
 * a logo. The sections call this under many names; each hands on to {@link #usesLogo}.
 */
public final class ThemeHelper {

    public boolean usesLogo(Context context, String screen) {
        return context.getApplicationInfo().logo != 0;
    }

    public boolean forScreen(Context context, String screen) { return usesLogo(context, screen); }
    public boolean get(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getActionBarBackground(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getActionBarStyle(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getActionBarTitle(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getBackground(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getColor(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getDrawable(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getFlag(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getIcon(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getIconResId(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getOption(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getResourceId(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getSetting(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getStyle(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getStyleId(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getStyledTitle(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getTheme(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getThemeId(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getThemeStyle(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getThemeValue(Context context, String screen) { return usesLogo(context, screen); }
    public boolean getValue(Context context, String screen) { return usesLogo(context, screen); }
    public boolean lookup(Context context, String screen) { return usesLogo(context, screen); }
    public boolean resolve(Context context, String screen) { return usesLogo(context, screen); }
    public boolean resolveTheme(Context context, String screen) { return usesLogo(context, screen); }
}
