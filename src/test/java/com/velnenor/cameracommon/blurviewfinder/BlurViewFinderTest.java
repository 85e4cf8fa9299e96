/*
 * Robolectric tests that start TimeShiftActivity, take the BlurViewFinder it places first in its
 * content view, give it a surface and feed it NV21 frames. They check its fade-in alpha, the GL
 * viewport, where blur overlays land, which inputs it rejects, and the blur step controller. Each
 * frame request ends with awaitGlThread, so the GL thread's queued work and its next draw finish
 * and the main looper is idled before any assertion runs. One test swaps in a GLES20 shadow that
 * records the last viewport and matrix uploaded, so the geometry can be checked from the test.
 */
package com.velnenor.cameracommon.blurviewfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.timeshift.LenientContextImplShadow;
import com.velnenor.android.addoncamera.timeshift.TimeShiftActivity;
import com.velnenor.cameracommon.opengl.AlphaMaskedBlurredYuvFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientContextImplShadow.class)
public class BlurViewFinderTest {

    private static final Rect VGA = new Rect(0, 0, 640, 480);
    /**
     * An NV21 frame is a full Y plane plus interleaved chroma at a quarter of that size, so
     * 640*480*3/2 = 460800 bytes, the length the view logs as expected.
     */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

    private ActivityController<TimeShiftActivity> mController;
    private BlurViewFinder mView;

    /** Records the viewport and the last model-view-projection matrix given to GL. */
    @Implements(GLES20.class)
    public static class RecordingGles20 extends ShadowGLES20 {
        /**
         * Static so that the test can read what the shadowed GL calls stored.
         */
        static int[] sViewport;
        static float[] sMvpMatrix;

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            sViewport = new int[] {x, y, width, height};
        }

        @Implementation
        protected static void glUniformMatrix4fv(
                int location, int count, boolean transpose, float[] value, int offset) {
            // Keeps 16 floats from the offset, one 4x4 matrix; each upload overwrites it, so it
            // holds the matrix drawn last.
            sMvpMatrix = Arrays.copyOfRange(value, offset, offset + 16);
        }
    }

    private BlurViewFinder startWithSurface() {
        return startWithSurface(640, 480);
    }

    private BlurViewFinder startWithSurface(int width, int height) {
        mController = Robolectric.buildActivity(TimeShiftActivity.class).setup();
        ViewGroup screen = (ViewGroup) mController.get().findViewById(android.R.id.content);
        // Relies on the activity layout putting the view as the first child of the content view's
        // first child.
        mView = (BlurViewFinder) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
        // Laying the view out at the surface size before the surface arrives gives view and
        // surface matching dimensions.
        mView.layout(0, 0, width, height);
        mView.onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        awaitGlThread();
        return mView;
    }

    /** Waits until the GL thread has run what was queued and drawn the frame after it. */
    private void awaitGlThread() {
        // Makes two round trips, so the second action runs only after the GL thread has drawn the
        // frame that follows the first.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            mView.requestAction(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            try {
                // The five second bound makes a stuck GL thread fail the test instead of hanging
                // it.
                assertTrue(latch.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the GL side posted to the main thread, such as the alpha change, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void requestFrame(byte[] frame) {
        mView.request(frame);
        awaitGlThread();
    }

    @Test
    public void drawsRequestedFramesWithBlurOverlaysAndFadesIn() {
        startWithSurface();
        // The view starts hidden until a frame with parameters is drawn.
        assertEquals(0f, mView.getAlpha(), 0f);
        mView.setParameters(VGA, ImageFormat.NV21, VGA);
        mView.setBlurTargetAreas(Arrays.asList(new Rect(0, 0, 320, 240), new Rect(320, 240, 640, 480)));
        mView.setMirrored(true);
        requestFrame(FRAME);
        assertEquals(1f, mView.getAlpha(), 0f);

        mController.pause();
        // Pausing hides the view again; after resume a new frame shows it.
        assertEquals(0f, mView.getAlpha(), 0f);
        mController.resume();
        requestFrame(FRAME);
        assertEquals(1f, mView.getAlpha(), 0f);

        // With the surface gone and the view cleared, a requested frame must not show the view;
        // only the main looper is idled here, not the GL thread.
        mView.onSurfaceTextureDestroyed(null);
        mView.clear();
        mView.request(FRAME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, mView.getAlpha(), 0f);
    }

    @Test
    @Config(shadows = {LenientContextImplShadow.class, RecordingGles20.class})
    public void portraitSurfaceCentresTheViewportAndPlacesBlurAreas() {
        startWithSurface(480, 640);
        // A 480x640 surface gets a square 640x640 viewport shifted left by (640-480)/2 = 80, so it
        // is centred horizontally.
        assertArrayEquals(new int[] {-80, 0, 640, 640}, RecordingGles20.sViewport);

        Rect portrait = new Rect(0, 0, 480, 640);
        mView.setParameters(portrait, ImageFormat.NV21, portrait);
        mView.setBlurTargetAreas(Arrays.asList(new Rect(0, 0, 240, 320)));
        requestFrame(new byte[480 * 640 * 3 / 2]);
        // The overlay renders last; its quad's centre must land on the area's centre (120, 160).
        float[] centre = new float[4];
        // Transforming the quad's origin gives its centre in clip space.
        Matrix.multiplyMV(centre, 0, RecordingGles20.sMvpMatrix, 0, new float[] {0, 0, 0, 1}, 0);
        // Maps clip x to view x: for centre 120, clip x = (120+80)/640*2-1 = -0.375.
        assertEquals(120f, -80 + (centre[0] + 1) / 2 * 640, 0.5f);
        // GL y points up and view y points down: clip y 0.5 gives 640 - 1.5/2*640 = 160.
        assertEquals(160f, 640 - (centre[1] + 1) / 2 * 640, 0.5f);
    }

    @Test
    public void framesBeforeParametersAreIgnoredAndWrongLengthsDropped() {
        startWithSurface();
        requestFrame(FRAME);
        // A frame sent before setParameters is ignored, so the view stays hidden.
        assertEquals(0f, mView.getAlpha(), 0f);

        mView.setParameters(VGA, ImageFormat.NV21, VGA);
        // A frame one byte short is dropped, and the first log line under the tag reports both
        // lengths.
        requestFrame(new byte[FRAME.length - 1]);
        assertTrue(ShadowLog.getLogsForTag("BlurViewFinder").get(0).msg
                .contains("[data.length = 460799] [EXPECTED = 460800]"));
    }

    @Test
    public void oddSizesAndOtherFormatsAreRejected() {
        startWithSurface();
        // Paired by index with formats: an odd width, an odd height, then YV12 at VGA; each must
        // throw.
        Rect[] sizes = {new Rect(0, 0, 641, 480), new Rect(0, 0, 640, 479), VGA};
        int[] formats = {ImageFormat.NV21, ImageFormat.NV21, ImageFormat.YV12};
        for (int i = 0; i < sizes.length; i++) {
            try {
                mView.setParameters(sizes[i], formats[i], VGA);
                fail(sizes[i] + " " + formats[i]);
            } catch (IllegalArgumentException expected) {
                // Rejected.
            }
        }
    }

    @Test
    public void blurControllerStepsTowardTargetAndResets() {
        final float[] applied = new float[1];
        // The anonymous subclass captures the alpha it is given so the test can read each applied
        // value.
        AlphaMaskedBlurredYuvFrame frame = new AlphaMaskedBlurredYuvFrame(
                Robolectric.buildActivity(TimeShiftActivity.class).get(), null) {
            @Override
            public void setAlpha(float alpha) {
                applied[0] = alpha;
            }
        };
        AlphaMaskedBlurredYuvFrame.BlurIncrementalController controller =
                new AlphaMaskedBlurredYuvFrame.BlurIncrementalController(0.0f, 0.4f);
        controller.setTargetElement(frame);
        controller.updateTarget(1.0f);
        // Each update moves 0.4 toward the target and stops at it: 0.4, 0.8, then 1.0 rather than
        // 1.2.
        float[] expected = {0.4f, 0.8f, 1.0f, 1.0f};
        for (float value : expected) {
            controller.update();
            controller.applyActual();
            assertEquals(value, applied[0], 1e-6f);
        }
        // Stepping down works the same way: from 1.0 to 0.6, then it stops at 0.5.
        controller.updateTarget(0.5f);
        controller.update();
        controller.applyActual();
        assertEquals(0.6f, applied[0], 1e-6f);
        controller.update();
        controller.applyActual();
        assertEquals(0.5f, applied[0], 1e-6f);
        controller.resetActual();
        controller.applyActual();
        assertEquals(0.0f, applied[0], 0f);
        // With no target element, nothing reaches the frame, so the last applied 0.0 remains.
        controller.setTargetElement(null);
        controller.update();
        controller.applyActual();
        assertEquals(0.0f, applied[0], 0f);
    }
}
