package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Makes the "about" dialog a section shows as its dialog 0: the application's name and version with
 * an OK button. The other names hand on to {@link #createAboutDialog}.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog createAboutDialog(Context context) {
        String version;
        try {
            // An unresolvable package leaves the version empty, and the dialog is still built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage(context.getString(R.string.about_version, version))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * These four names all return the same about dialog, whatever the caller expects from the
     * name.
     */
    public static Dialog create(Context context) { return createAboutDialog(context); }
    public static Dialog createDialog(Context context) { return createAboutDialog(context); }
    public static Dialog createLoadingDialog(Context context) { return createAboutDialog(context); }
    public static Dialog createTroubleInfoDialog(Context context) { return createAboutDialog(context); }
}
