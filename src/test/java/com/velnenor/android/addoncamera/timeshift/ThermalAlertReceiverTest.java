/*
 * Robolectric tests of how TimeShiftActivity reacts to camera heat. They cover two sources: the
 * level read from a stub system-monitor service when it connects, and the critical and cooled-down
 * broadcasts received afterwards. startWithThermalLevel binds the stub, runs the activity through
 * setup and flushes the main looper. blank reads the visibility of the root layout's third child,
 * and broadcast sends an intent and flushes again. Timing checks move the main looper clock
 * forward with idleFor, so the delayed blanking and finishing can be checked step by step.
 */
package com.velnenor.android.addoncamera.timeshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.psm.sysmonservice.ISysmonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientContextImplShadow.class)
public class ThermalAlertReceiverTest {

    /**
     * The stub returns only these two levels; the tests show CAMERA_WARNING leading to a blank
     * screen on connect and CAMERA_NORMAL not.
     */
    private static final int CAMERA_NORMAL = 600;
    private static final int CAMERA_WARNING = 603;

    private ActivityController<TimeShiftActivity> startWithThermalLevel(final int level) {
        Application app = RuntimeEnvironment.getApplication();
        // Routes an implicit bind for the service action to this stub; LenientContextImplShadow
        // lets that implicit intent pass service intent validation.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sonyericsson.psm.sysmonservice.ISysmonService"),
                new ComponentName("com.sonyericsson.psm.sysmonservice", "SysmonService"),
                new ISysmonService.Stub() {
                    @Override
                    public int getThermalLevelForCamera() {
                        return level;
                    }
                });
        ActivityController<TimeShiftActivity> controller =
                Robolectric.buildActivity(TimeShiftActivity.class).setup();
        // Runs tasks already posted to the main looper without advancing the clock, so work queued
        // during setup has happened before the first check.
        idleFor(0);
        return controller;
    }

    private static void idleFor(long millis) {
        // Executes every task due within the given time on the main looper, advancing its clock; 0
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean blank(TimeShiftActivity activity) {
        ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
        // The third child of the root layout is the view read as the blank state;
        // TimeShiftActivityTest checks that it starts GONE.
        return ((ViewGroup) screen.getChildAt(0)).getChildAt(2).getVisibility() == View.VISIBLE;
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        idleFor(0);
    }

    @Test
    public void highLevelOnConnectBlanksToastsAndFinishesLater() {
        TimeShiftActivity activity = startWithThermalLevel(CAMERA_WARNING).get();
        // A high level at connect blanks the screen and shows the already-high toast at once.
        assertTrue(blank(activity));
        assertEquals(activity.getString(R.string.cam_strings_error_high_temp_already_high_txt),
                ShadowToast.getTextOfLatestToast());
        // Finishing is delayed: the activity is not finishing at 0 ms, but is after 2000 ms more.
        assertFalse(activity.isFinishing());
        idleFor(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void normalLevelBindsAndRegistersUntilPause() {
        ActivityController<TimeShiftActivity> controller = startWithThermalLevel(CAMERA_NORMAL);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // While resumed there is one bound connection and two receivers in total across the two
        // actions.
        assertEquals(1, app.getBoundServiceConnections().size());
        assertEquals(2, app.getReceiversForIntent(
                new Intent(ThermalAlertReceiver.ACTION_CAMERA_HEATED_OVER_CRITICAL)).size()
                + app.getReceiversForIntent(
                new Intent(ThermalAlertReceiver.ACTION_CAMERA_COOLED_DOWN_NORMAL)).size());
        // 3000 ms pass with no blanking or finishing, so a normal level schedules no shutdown.
        idleFor(3000);
        assertFalse(blank(controller.get()));
        assertFalse(controller.get().isFinishing());

        broadcast(ThermalAlertReceiver.ACTION_CAMERA_COOLED_DOWN_NORMAL);
        // The cooled-down broadcast shows no dialog when nothing was heated.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pausing unbinds the service and unregisters the critical receiver.
        controller.pause();
        assertEquals(0, app.getBoundServiceConnections().size());
        assertTrue(app.getReceiversForIntent(
                new Intent(ThermalAlertReceiver.ACTION_CAMERA_HEATED_OVER_CRITICAL)).isEmpty());
    }

    @Test
    public void criticalBroadcastShowsShutDownDialogThenBlanksAndFinishesOnDismiss() {
        TimeShiftActivity activity = startWithThermalLevel(CAMERA_NORMAL).get();
        // The critical broadcast shows the shut-down dialog at once, but blanking waits 2000 ms;
        // dismissing afterwards finishes without further delay.
        broadcast(ThermalAlertReceiver.ACTION_CAMERA_HEATED_OVER_CRITICAL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cam_strings_error_high_temp_shut_down_txt),
                shadowOf(dialog).getMessage().toString());
        assertFalse(blank(activity));
        idleFor(2000);
        assertTrue(blank(activity));
        dialog.dismiss();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissingShutDownDialogEarlyFinishesTwoSecondsLater() {
        TimeShiftActivity activity = startWithThermalLevel(CAMERA_NORMAL).get();
        broadcast(ThermalAlertReceiver.ACTION_CAMERA_HEATED_OVER_CRITICAL);
        // Dismissing at once does not skip the wait: the activity is not finishing at 1500 ms, and
        // is by 2500 ms.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idleFor(1500);
        assertFalse(activity.isFinishing());
        idleFor(1000);
        assertTrue(activity.isFinishing());
    }
}
