/*
 * Under Robolectric, calls each overload of Timestamp$$ExternalSyntheticApiModelOutline0 on real
 * framework objects. Each result is compared with what the matching framework call or constructor
 * gives: a cast, a PerformancePoint, a priority queue, a view setter, an autofill id and autofill
 * structure filling. The objects are built from the Robolectric application context, so the
 * expected values come from Robolectric's framework.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.AudioRouting;
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;
import android.view.ContextThemeWrapper;
import android.view.contentcapture.ViewNode.ViewStructureImpl;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
public class TimestampExternalSyntheticApiModelOutline0Test {

    @Test
    public void eachOutlinedCallReachesTheFramework() {
        AudioRouting.OnRoutingChangedListener listener = router -> { };
        // The test expects a routing listener to come back as the same instance, null to give
        // null, and a plain string to be refused with ClassCastException.
        assertSame(listener, Timestamp$$ExternalSyntheticApiModelOutline0.m((Object) listener));
        assertNull(Timestamp$$ExternalSyntheticApiModelOutline0.m((Object) null));
        try {
            Timestamp$$ExternalSyntheticApiModelOutline0.m((Object) "not a listener");
            fail("expected ClassCastException");
        } catch (ClassCastException expected) {
        }

        // The returned point must equal one built directly with width 1920, height 1080 and rate
        // 30.
        assertEquals(new PerformancePoint(1920, 1080, 30), Timestamp$$ExternalSyntheticApiModelOutline0.m(1920, 1080, 30));

        // With a reverse-order comparator the head is the largest element: after adding 1, 3 and
        // 2, the first poll gives 3.
        PriorityQueue<Integer> queue = Timestamp$$ExternalSyntheticApiModelOutline0.m(Collections.<Integer>reverseOrder());
        queue.add(1);
        queue.add(3);
        queue.add(2);
        assertEquals(3, (int) queue.poll());

        // Gives the Material views below an AppCompat theme to read their styled attributes from.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat);
        AppBarLayout appBar = new AppBarLayout(context);
        Timestamp$$ExternalSyntheticApiModelOutline0.m(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());

        TextInputLayout layout = new TextInputLayout(context);
        assertNotNull(Timestamp$$ExternalSyntheticApiModelOutline0.m(layout));
        // The id returned must be the view's own autofill id.
        assertEquals(layout.getAutofillId(), Timestamp$$ExternalSyntheticApiModelOutline0.m(layout));

        ViewStructureImpl structure = new ViewStructureImpl(layout.getAutofillId(), 1, 0);
        Timestamp$$ExternalSyntheticApiModelOutline0.m(layout, structure, 0);
        // TextInputLayout extends LinearLayout, so the filled node is expected to carry that
        // framework class name.
        assertEquals("android.widget.LinearLayout", structure.getNode().getClassName());

        // The virtual structure of a view without virtual children stays empty.
        ViewStructureImpl virtual = new ViewStructureImpl(layout.getAutofillId(), 2, 0);
        Timestamp$$ExternalSyntheticApiModelOutline0.m$1(layout, virtual, 0);
        assertNull(virtual.getNode().getClassName());

        // The three calls without arguments are checked only to run without throwing.
        Timestamp$$ExternalSyntheticApiModelOutline0.m();
        Timestamp$$ExternalSyntheticApiModelOutline0.m$1();
        Timestamp$$ExternalSyntheticApiModelOutline0.m$2();
    }
}
