/*
 * Smoke test of TimeShiftActivity's start-up layout and lifecycle. It checks that the root layout
 * begins with the blur view finder, that the shortcut bar holds five entries ending in Misc, and
 * that the third root child starts hidden. It then checks that pausing and stopping alone do not
 * finish the activity.
 */
package com.velnenor.android.addoncamera.timeshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.cameracommon.blurviewfinder.BlurViewFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientContextImplShadow.class)
public class TimeShiftActivityTest {

    @Test
    public void startsWithViewFinderAndShortcutBar() {
        ActivityController<TimeShiftActivity> controller =
                Robolectric.buildActivity(TimeShiftActivity.class).setup();
        TimeShiftActivity activity = controller.get();
        ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) screen.getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof BlurViewFinder);
        ListView shortcutBar = (ListView) activity.findViewById(R.id.shortcut_bar);
        // Index 4 is the last of the five entries, the one SettingsMenuTest clicks to open the
        // menu.
        assertEquals(5, shortcutBar.getAdapter().getCount());
        View misc = shortcutBar.getAdapter().getView(4, null, shortcutBar);
        assertEquals("Misc", ((TextView) misc.findViewById(R.id.text)).getText().toString());
        // ThermalAlertReceiverTest reads this same child as the blank state, so GONE means not
        // blanked.
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());

        // Pause and stop without a thermal event must leave the activity unfinished.
        controller.pause().stop();
        assertFalse(activity.isFinishing());
    }
}
