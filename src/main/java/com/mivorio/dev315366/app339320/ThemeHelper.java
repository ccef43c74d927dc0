package com.mivorio.dev315366.app339320;

import android.content.Context;

/**
 * Answers, for a screen of the app ("list" is a section's playlist screen), whether its action bar
 * shows the application's logo in place of its icon: it does when the manifest gives the application
 * a logo.
 */
public final class ThemeHelper {

    public boolean usesLogo(Context context, String screen) {
        // A logo resource id of 0 means the manifest gives the application no logo.
        return context.getApplicationInfo().logo != 0;
    }
}
