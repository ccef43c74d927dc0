package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Starts activities, either directly or through a class that provides a runIntent method.
 */
public final class ActivityLauncher {
    /**
     * Starts the given intent from the given activity.
     *
     * @param activity The current activity.
     * @param intent   The intent to start.
     */
    public static void launchIntent(Activity activity, Intent intent) {
        // Starting goes through LifecycleTracker so it runs when the activity is in a state to
        // start others.
        LifecycleTracker.prepare();
        LifecycleTracker.schedule(activity, new StartActivityRunnable(activity, intent));
    }

    /**
     * Starts the class with the given name from the same package as the current activity. If that class is
     * not an activity, an instance of it is created and its runIntent method is called.
     *
     * @param source        The current activity.
     * @param targetPackage The class name relative to the application package.
     * @param targetName    The name of the target, used in the error message.
     */
    public static void launchNamed(Activity source, String targetPackage, String targetName) {
        // Create a full class name from the package and class name.
        String fullPackageName = source.getPackageName() + "." + targetPackage;
        try {
            // Get the target class.
            Class<?> activityClass = Class.forName(fullPackageName);
            Class<?> activityBaseClass = Activity.class;
            if (activityBaseClass.isAssignableFrom(activityClass)) {
                // Create an intent appropriate for an activity.
                Intent intent = new Intent(source, activityClass);
                // CLEAR_TOP reuses an existing instance of the target and drops activities above
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                LifecycleTracker.prepare();
                LifecycleTracker.schedule(source, new StartActivityRunnable(source, intent));
            } else {
                // Create an object from the target class.
                Object activityObject = activityClass.newInstance();

                // Call the runIntent method with the instantiated object.
                Method[] methods = activityClass.getDeclaredMethods();
                // Every declared method named runIntent is called with the source activity; one
                // throwing does not stop the others.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(activityObject, source);
                        } catch (InvocationTargetException ex) {
                            // Ignored.
                            continue;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            String message = "Unknown class '" + fullPackageName + "' for '" + targetName + "' activity.";
        } catch (InstantiationException | IllegalAccessException ex) {
            // Ignored.
        }
    }
}
