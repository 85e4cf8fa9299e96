/*
 * Drives TimeShiftActivity through its whole lifecycle and reads back the analytics hits written
 * to the log under GAV2. The test checks their order and the custom dimensions attached to each:
 * start and view are recorded, both are dispatched, then stop is recorded.
 */
package com.velnenor.cameracommon.googleanalytics;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.velnenor.android.addoncamera.timeshift.LenientContextImplShadow;
import com.velnenor.android.addoncamera.timeshift.TimeShiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientContextImplShadow.class)
public class EasyTrackerUtilTest {

    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static void runActivity() {
        // Setup followed by pause, stop and destroy covers the start and stop callbacks the
        // tracker records.
        Robolectric.buildActivity(TimeShiftActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void reportsStartViewAndStopWithBuildDimensions() {
        runActivity();
        // The dimensions print in index order with the build values; dimension 3 is fixed at 100.
        String dimensions = " {1=" + Build.ID + ", 2=" + Build.MODEL + ", 3=100, 4=" + Build.TYPE + "}";
        List<String> hits = hits();
        assertEquals("hit: activityStart TimeShiftActivity" + dimensions, hits.get(0));
        assertEquals("hit: view TimeShift" + dimensions, hits.get(1));
        assertEquals("dispatched: activityStart TimeShiftActivity" + dimensions, hits.get(2));
        assertEquals("dispatched: view TimeShift" + dimensions, hits.get(3));
        // The stop hit is recorded after the dispatch, so it appears only as a hit.
        assertEquals("hit: activityStop TimeShiftActivity" + dimensions, hits.get(4));
    }
}
