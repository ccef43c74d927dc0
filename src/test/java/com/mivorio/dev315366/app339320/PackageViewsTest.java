/*
 * Lays out a SlidingPanel holding a ScrollingTextView and a plain view at a fixed 200 by 300 size.
 * It checks where the two children land and that the long title stays on one line. It also checks
 * that the text view reports itself focused without holding focus. The attribute sets are built
 * with Robolectric's builder, with values given as strings as they would be in XML.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageViewsTest {

    @Test
    public void slidingPanelLaysOutAScrollingTextViewAndAnotherChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Vertical orientation stacks the children; the panel's own duration attribute is passed
        // as the string 500.
        AttributeSet panelAttrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(R.attr.duration, "500")
                .build();
        // singleLine together with marquee ellipsize keeps the long title on one line instead of
        // wrapping.
        AttributeSet textAttrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.singleLine, "true")
                .addAttribute(android.R.attr.ellipsize, "marquee")
                .build();
        SlidingPanel panel = new SlidingPanel(activity, panelAttrs);
        ScrollingTextView title = new ScrollingTextView(activity, textAttrs);
        title.setText("A station title much too long to fit in the width it is given");
        View below = new View(activity);
        panel.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40));
        panel.addView(below, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));

        // EXACTLY specs force the panel to 200 by 300, so each child's MATCH_PARENT width resolves
        // to 200.
        panel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 200, 300);

        assertEquals(200, title.getWidth());
        // Vertical stacking puts the second child's top at the first child's height of 40.
        assertEquals(40, below.getTop());
        // A line count of 1 shows that the long text did not wrap within 200 px.
        assertEquals(1, title.getLayout().getLineCount());
        // The marquee keeps running: the title reports focus it does not have.
        assertFalse(title.hasFocus());
        assertTrue(title.isFocused());
    }
}
