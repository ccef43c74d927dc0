// No analytics service is rebuilt: AppStartup is another name for the no-op AnalyticsHelper.
package com.mivorio.dev315366.app339320;

/**
 * The name some sections use for {@link AnalyticsHelper}, called right after the lifecycle tracker
 * in onCreate: every member is its.
 */
public final class AppStartup extends AnalyticsHelper {

    /**
     * No instance can be made, so only the inherited static members serve.
     */
    private AppStartup() {
    }
}
