/*
 * Shuts the time-shift activity down when the camera is too hot, using a bound system-monitor
 * service and two broadcast actions. bindThermalService binds the service, and on connect the
 * current level is read once; a warning or critical level blanks the screen, shows a toast and
 * terminates the activity after THERMAL_WAIT_TIME. While the service is bound and no such shutdown
 * has started, a heated broadcast reads a configured resource string to choose a critical dialog
 * that always exits or a warning dialog that asks the user first. Delayed work goes through a
 * Handler made in the constructor, so it runs on the thread that created the receiver.
 */
package com.velnenor.android.addoncamera.timeshift;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.psm.sysmonservice.ISysmonService;

/**
 * A class to receive thermal information from service.
 */
public class ThermalAlertReceiver extends BroadcastReceiver {

    private static final String SYSMON_SERVICE = "com.sonyericsson.psm.sysmonservice.ISysmonService";

    public static final String ACTION_CAMERA_HEATED_OVER_CRITICAL =
            "com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL";

    public static final String ACTION_CAMERA_COOLED_DOWN_NORMAL =
            "com.sonyericsson.psm.action.CAMERA_COOLED_DOWN_NORMAL";

    private static final String TAG = "ThermalAlertReceiver";

    private static final String THERMAL_CUSTOM_KEY_WARNING = "warning";
    private static final String THERMAL_CUSTOM_KEY_SHUTDOWN = "shutdown";

    /**
     * Only CAMERA_WARNING (603) and CAMERA_CRITICAL (604) count as high. Any other level the
     * service returns, including CAMERA_NORMAL, leaves the activity running.
     */
    private static final int CAMERA_NORMAL = 600;
    private static final int CAMERA_WARNING = CAMERA_NORMAL + 3;
    private static final int CAMERA_CRITICAL = CAMERA_NORMAL + 4;
    /**
     * Delay in milliseconds used with Handler.postDelayed.
     */
    private static final int THERMAL_WAIT_TIME = 2000;

    private final TimeShiftActivity mActivity;
    private final ServiceConnection mServiceConnectionSysmon;
    private ISysmonService mSysmonService;
    private boolean mIsBindSysmonService;
    /**
     * Starts as "shutdown", so if the resource lookup fails on the first heated broadcast, the
     * critical dialog is still shown.
     */
    private String mSetting = THERMAL_CUSTOM_KEY_SHUTDOWN;
    /**
     * Set only by the startup check. While it is true, onReceive ignores every broadcast, so a
     * shutdown that has already started gets no dialog on top.
     */
    private boolean mIsAlreadyHighTemperature = false;
    private final Handler mMessageHandler;
    /**
     * Cleared when the critical dialog opens and set by the delayed blank-screen runnable. It
     * decides whether dismissing that dialog exits at once or waits.
     */
    private boolean mThermalCriticalFinishable;

    ThermalAlertReceiver(TimeShiftActivity act) {
        mActivity = act;
        mServiceConnectionSysmon = new ServiceConnectionSysmon();
        // Handler() uses the Looper of the calling thread, so the receiver must be built on a
        // thread that has one.
        mMessageHandler = new Handler();
    }

    /**
     * The ServiceConnection for sysmonService.
     */
    class ServiceConnectionSysmon implements ServiceConnection {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The level is read only on connect. Later changes reach the receiver only through
            // broadcasts.
            mSysmonService = ISysmonService.Stub.asInterface(service);
            if (mSysmonService != null) {
                try {
                    checkStartupStatus(mSysmonService.getThermalLevelForCamera(), "sysmon");
                } catch (@SuppressWarnings("hiding") Exception e) {
                    // A failed remote call is only logged, and the activity keeps running.
                    CameraLogger.e(TAG, "sysmon ServiceConnection failed.", e);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSysmonService = null;
        }
    }

    public boolean isAlreadyHighTemperature() {
        return mIsAlreadyHighTemperature;
    }

    private void checkStartupStatus(int status, String service) {
        // Reset before the check, so a normal level clears a high flag from an earlier connection.
        mIsAlreadyHighTemperature = false;
        switch (status) {
            // Example: 604 sets the flag, and finish() blanks the screen, shows the toast and
            // terminates about 2000 ms later.
            case CAMERA_CRITICAL:
            case CAMERA_WARNING:
                mIsAlreadyHighTemperature = true;
                finish();
                break;
            default:
                /** do Nothing */
                break;
        }
    }

    /**
     * This method is called when finish timeshift activity.
     */
    private void finishApplication() {
        if (mActivity != null) {
            mActivity.terminateApplication();
        }
    }

    /**
     * Bind the Thermal Service.
     */
    public void bindThermalService() {
        mIsAlreadyHighTemperature = false;
        // With flags 0 (no BIND_AUTO_CREATE), the service is not created by this call, and the
        // connection callback comes only once the service is running.
        mIsBindSysmonService = mActivity.bindService(
                new Intent(SYSMON_SERVICE), mServiceConnectionSysmon, 0);
        if (!mIsBindSysmonService) {
            // After a failed bind the flag stays false, so unbindThermalService later skips
            // unbinding.
            mActivity.unbindService(mServiceConnectionSysmon);
        }
    }

    /**
     * UnBind the Thermal Service.
     */
    public void unbindThermalService() {
        mIsAlreadyHighTemperature = false;
        // Clearing the flag before unbinding makes repeated calls harmless and stops onReceive
        // from acting.
        if (mIsBindSysmonService) {
            mIsBindSysmonService = false;
            mActivity.unbindService(mServiceConnectionSysmon);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mIsBindSysmonService && !mIsAlreadyHighTemperature) {
            String action = intent.getAction();
            if (ACTION_CAMERA_HEATED_OVER_CRITICAL.equals(action)) {
                try {
                    // Read again on every heated broadcast. On NotFoundException, the previous
                    // value is kept. A value other than the two keys shows no dialog.
                    mSetting = mActivity.getResources()
                            .getString(R.string.thermal_camera_action);
                } catch (Resources.NotFoundException e) {
                    CameraLogger.e(TAG, "readCustomSettingThermal failed.",
                            e);
                }
                if (THERMAL_CUSTOM_KEY_SHUTDOWN.equals(mSetting)) {
                    showDialogCritical();
                } else if (THERMAL_CUSTOM_KEY_WARNING.equals(mSetting)) {
                    showDialogWarning();
                }
            } else if (ACTION_CAMERA_COOLED_DOWN_NORMAL.equals(action)) {
                /** do Nothing */
            }
        }
    }

    private void finish() {
        if (mActivity != null) {
            mActivity.showBlankScreen();
            mActivity.getMessagePopup().showRotatableToastMessage(
                    R.string.cam_strings_error_high_temp_already_high_txt,
                    Toast.LENGTH_LONG, RotatableToast.ToastPosition.CENTER);
        }
        // Runs even without an activity; finishApplication then does nothing.
        lazyAbort();
    }

    private void lazyAbort() {
        // Each call posts a new runnable, giving the blank screen or toast time to show before
        // termination.
        mMessageHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finishApplication();
                    }
                },
                THERMAL_WAIT_TIME);
    }

    /**
     * Terminates with no delay. The warning dialog passes this listener for its shut-down choice
     * only.
     */
    class ImmediatelyAbortListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishApplication();
        }
    }

    private void showDialogWarning() {
        mActivity.getMessagePopup().showErrorOkAndCancelExit(
                R.string.cam_strings_error_high_temp_ask_shut_down_title_txt, true,
                R.string.cam_strings_error_high_temp_ask_shut_down_txt,
                R.string.cam_strings_error_high_temp_shut_down_yes_txt,
                new ImmediatelyAbortListener(),
                R.string.cam_strings_error_high_temp_shut_down_no_txt, null,
                null, null);
    }

    private void showDialogCritical() {
        // The timer and the dialog race. Example: a dismissal at 500 ms finds the flag false and
        // posts termination for about 2500 ms; a dismissal after 2000 ms finds it true and exits
        // at once.
        mThermalCriticalFinishable = false;
        mMessageHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            mActivity.showBlankScreen();
                            mThermalCriticalFinishable = true;
                        }
                    }
                },
                THERMAL_WAIT_TIME);

        if (mActivity != null) {
            mActivity.getMessagePopup().showErrorOkExit(
                    R.string.cam_strings_error_high_temp_ask_shut_down_title_txt, true,
                    R.string.cam_strings_error_high_temp_shut_down_txt,
                    R.string.cam_strings_error_high_temp_shut_down_yes_txt,
                    null, new LazyAbortListener(), null);
        }
    }

    class LazyAbortListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Termination never happens sooner than the blank screen, however quickly the dialog
            // is dismissed.
            if (mThermalCriticalFinishable) {
                finishApplication();
            } else {
                lazyAbort();
            }
        }
    }
}
