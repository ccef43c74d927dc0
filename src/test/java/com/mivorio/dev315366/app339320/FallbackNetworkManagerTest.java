/*
 * Checks that loadNextFallbackNetwork does no more than advance a static index, which is read here
 * by reflection. It also checks that resetFallbackIndex returns that index to 0. No view is added
 * to the root, and every static AdBannerBase field stays null throughout.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallbackNetworkManagerTest {

    /**
     * Reads the private static currentFallbackIndex. Because the field is static, getInt takes
     * null as its receiver, and the value is shared across manager instances.
     */
    private static int fallbackIndex() throws Exception {
        Field field = FallbackNetworkManager.class.getDeclaredField("currentFallbackIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void eachFallbackMovesToTheNextNetworkAndNoneShowsAnAd() throws Exception {
        FallbackNetworkManager manager = new FallbackNetworkManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The index is static and outlives a single test, so it is reset before counting from 0.
        manager.resetFallbackIndex();

        manager.loadNextFallbackNetwork(activity, root);
        assertEquals(1, fallbackIndex());
        manager.loadNextFallbackNetwork(activity, root);
        assertEquals(2, fallbackIndex());
        manager.resetFallbackIndex();
        assertEquals(0, fallbackIndex());
        manager.loadNextFallbackNetwork(activity, root);
        assertEquals(1, fallbackIndex());

        assertEquals(0, root.getChildCount());
        // Checks each static field whose type is AdBannerBase or a subtype, and names the field in
        // the failure message.
        for (Field field : FallbackNetworkManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && AdBannerBase.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                assertNull(field.getName(), field.get(null));
            }
        }
    }
}
