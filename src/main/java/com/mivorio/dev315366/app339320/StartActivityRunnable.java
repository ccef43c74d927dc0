package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.Intent;

/**
 * Runs a startActivity call inside of a Runnable.
 */
public final class StartActivityRunnable implements Runnable {

    // Fields.............................................

    private final Context context;

    private final Intent intent;

    // Constructors.......................................

    /**
     * Prepares to start an Activity by holding the context and
     * intent to be passed to startActivity.
     */
    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        // Runs on whatever thread posts this runnable; the context must still be able to start
        // activities then.
        context.startActivity(intent);
    }

}
