package com.velnenor.cameracommon.gltextureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * TextureView that renders with OpenGL ES 2.0 on its own GL thread.
 *
 * The GL thread lives while the surface texture is available. It renders only on request:
 * each loop waits for {@link #requestRender()} or a queued action, runs the queued actions,
 * then draws one frame with {@link Renderer#onDrawFrame()} and swaps buffers.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = GLTextureView.class.getSimpleName();

    /**
     * Renderer called on the GL thread.
     */
    public interface Renderer {
        /**
         * Called once the EGL context is current on a new surface.
         */
        void onSurfaceCreated();

        /**
         * Called after onSurfaceCreated() and whenever the surface size changes.
         *
         * @param width Surface width.
         * @param height Surface height.
         */
        void onSurfaceChanged(int width, int height);

        /**
         * Called to draw one frame.
         */
        void onDrawFrame();
    }

    /**
     * Callback of the surface state, called on the GL thread.
     */
    public interface SurfaceStateCallback {
        /**
         * Called while the EGL context is still current, before the surface is torn down.
         */
        void onSurfaceDestroyed();
    }

    /**
     * Guards every field below that the UI thread and the GL thread share.
     */
    private final Object mLock = new Object();
    /**
     * Actions wait here until the GL thread runs; they survive while there is no surface.
     */
    private final List<Runnable> mActionQueue = new ArrayList<Runnable>();
    private boolean mIsRenderRequested = false;
    private boolean mIsPaused = false;
    private boolean mIsSizeChanged = false;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private GLThread mGLThread = null;

    private Renderer mRenderer = null;
    private SurfaceStateCallback mSurfaceStateCallback = null;

    /**
     * Constructor.
     *
     * @param context {@link Context}.
     */
    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Set the renderer. Must be called before the surface texture becomes available.
     *
     * @param renderer Renderer.
     */
    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Set the surface state callback.
     *
     * @param callback Callback, or null.
     */
    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    /**
     * Resume drawing.
     */
    public void onResume() {
        synchronized (mLock) {
            mIsPaused = false;
            mLock.notifyAll();
        }
    }

    /**
     * Pause drawing. Queued actions still run; the GL context is kept.
     */
    public void onPause() {
        synchronized (mLock) {
            mIsPaused = true;
        }
    }

    /**
     * Request to draw one frame.
     */
    public void requestRender() {
        synchronized (mLock) {
            mIsRenderRequested = true;
            mLock.notifyAll();
        }
    }

    /**
     * Queue an action to run on the GL thread before the next frame.
     *
     * @param action Action.
     */
    protected void queueAction(Runnable action) {
        synchronized (mLock) {
            mActionQueue.add(action);
            mLock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GLThread thread = new GLThread(surface);
        synchronized (mLock) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mIsSizeChanged = true;
            mIsRenderRequested = true;
            mGLThread = thread;
        }
        thread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mIsSizeChanged = true;
            mIsRenderRequested = true;
            mLock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread;
        synchronized (mLock) {
            thread = mGLThread;
            mGLThread = null;
            if (thread == null) {
                return true;
            }
            thread.mIsExitRequested = true;
            mLock.notifyAll();
        }

        // The surface texture is released after this returns, so the GL thread must be done with it.
        try {
            thread.join();
        } catch (InterruptedException e) {
            CameraLogger.e(TAG, "onSurfaceTextureDestroyed():[Interrupted]", e);
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Nothing to do: this view produces the frames of the surface texture.
    }

    /**
     * Thread that owns the EGL context of one surface texture.
     */
    private class GLThread extends Thread {
        private final SurfaceTexture mSurfaceTexture;
        /**
         * Guarded by mLock.
         */
        private boolean mIsExitRequested = false;
        private EGLDisplay mEglDisplay;
        private EGLContext mEglContext;
        private EGLSurface mEglSurface;

        public GLThread(SurfaceTexture surfaceTexture) {
            super("GLTextureView");
            setDaemon(true);
            mSurfaceTexture = surfaceTexture;
        }

        @Override
        public void run() {
            if (createEgl()) {
                mRenderer.onSurfaceCreated();
                loop();
                if (mSurfaceStateCallback != null) {
                    mSurfaceStateCallback.onSurfaceDestroyed();
                }
                runActions(true);
            }
            destroyEgl();
        }

        private void loop() {
            while (true) {
                boolean isSizeChanged;
                boolean isDrawing;
                int width;
                int height;
                synchronized (mLock) {
                    try {
                        while (!mIsExitRequested && !mIsSizeChanged && mActionQueue.isEmpty()
                                && !(mIsRenderRequested && !mIsPaused)) {
                            mLock.wait();
                        }
                    } catch (InterruptedException e) {
                        CameraLogger.e(TAG, "GLThread:[Interrupted]", e);
                        return;
                    }
                    if (mIsExitRequested) {
                        return;
                    }
                    isSizeChanged = mIsSizeChanged;
                    mIsSizeChanged = false;
                    width = mSurfaceWidth;
                    height = mSurfaceHeight;
                    isDrawing = mIsRenderRequested && !mIsPaused;
                    if (isDrawing) {
                        mIsRenderRequested = false;
                    }
                }

                if (isSizeChanged) {
                    mRenderer.onSurfaceChanged(width, height);
                }
                runActions(false);
                if (isDrawing) {
                    mRenderer.onDrawFrame();
                    if (!EGL14.eglSwapBuffers(mEglDisplay, mEglSurface)) {
                        CameraLogger.e(TAG, "eglSwapBuffers failed: " + EGL14.eglGetError());
                    }
                }
            }
        }

        /**
         * Run queued actions.
         *
         * @param isUntilEmpty true to also run the actions queued by the actions themselves;
         *      false to run only those queued so far, so later ones wait for the next frame.
         */
        private void runActions(boolean isUntilEmpty) {
            do {
                List<Runnable> actions;
                synchronized (mLock) {
                    actions = new ArrayList<Runnable>(mActionQueue);
                    mActionQueue.clear();
                }
                if (actions.isEmpty()) {
                    return;
                }
                for (Runnable action : actions) {
                    action.run();
                }
            } while (isUntilEmpty);
        }

        private boolean createEgl() {
            mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);

            // Depth is needed: the overlays are depth tested against the base frame.
            int[] configAttributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, 16,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCount = new int[1];
            EGL14.eglChooseConfig(mEglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0);

            int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            mEglContext = EGL14.eglCreateContext(
                    mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            mEglSurface = EGL14.eglCreateWindowSurface(
                    mEglDisplay, configs[0], mSurfaceTexture, new int[] { EGL14.EGL_NONE }, 0);

            if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                CameraLogger.e(TAG, "eglMakeCurrent failed: " + EGL14.eglGetError());
                return false;
            }
            return true;
        }

        private void destroyEgl() {
            // The results are not checked: there is nothing left to do if tearing down fails.
            EGL14.eglMakeCurrent(mEglDisplay,
                    EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglTerminate(mEglDisplay);
        }
    }
}
