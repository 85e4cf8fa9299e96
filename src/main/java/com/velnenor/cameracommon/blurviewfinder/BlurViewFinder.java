package com.velnenor.cameracommon.blurviewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.ViewUtility;
import com.velnenor.cameracommon.gltextureview.ExtendedGLTextureView;
import com.velnenor.cameracommon.gltextureview.GLTextureView;
import com.velnenor.cameracommon.opengl.AlphaMaskedBlurredYuvFrame;
import com.velnenor.cameracommon.opengl.ExtendedGlSurfaceView;
import com.velnenor.cameracommon.opengl.ShaderProgramFactory;
import com.velnenor.cameracommon.opengl.YuvFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View class to render the image data (YUV420 data).
 *
 * Method calling order:
 * <br/> 1. setParameters()       Setup parameters.
 * <br/> 2. (optional) resetBlurRenderFadeIn()   Specify if needed to fade in if the blur fade has been faded out.
 * <br/> 3. request()             Request to set new YUV image.
 * <br/> 4. setParameters() or clear()    Clear if each parameter is changed.
 *
 */
public class BlurViewFinder extends ExtendedGLTextureView implements
                                           GLTextureView.Renderer,
                                           GLTextureView.SurfaceStateCallback {

    private static final String TAG = BlurViewFinder.class.getSimpleName();
    private static final float[] EYE_SIGHT_MATRIX;
    private static final float[] PERSPECTIVE_PROJECTION_MATRIX;
    private static final float[] PARALLEL_PROJECTION_MATRIX;
    private static final float OVERLAY_FADE_IN_STEP = 0.1f;

    /**
     * Static constructor.
     */
    static {
        System.loadLibrary("blurviewfinder");
        EYE_SIGHT_MATRIX = new float[16];
        PERSPECTIVE_PROJECTION_MATRIX = new float[16];
        PARALLEL_PROJECTION_MATRIX = new float[16];
        Matrix.setLookAtM(
                EYE_SIGHT_MATRIX,
                0,
                0.0f,
                0.0f,
                100.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                1.0f,
                0.0f
        );
        Matrix.orthoM(
                PARALLEL_PROJECTION_MATRIX,
                0,
                -1.0f,
                1.0f,
                -1.0f,
                1.0f,
                0.0f,
                200.0f
        );
        Matrix.frustumM(
                PERSPECTIVE_PROJECTION_MATRIX,
                0,
                -1.0f,
                1.0f,
                -1.0f,
                1.0f,
                50.0f,
                150.0f
        );
    }

    private static native void splitYuv(
            int width,
            int height,
            byte[] srcData,
            byte[] destY,
            byte[] destU,
            byte[] destV,
            int format
    );

    private static class OverlayRenderer {
        public final AlphaMaskedBlurredYuvFrame frame;
        public final Rect sizeRect;
        public final Bitmap maskBitmap;

        public OverlayRenderer(AlphaMaskedBlurredYuvFrame inFrame, Rect inSizeRect, Bitmap inMaskBitmap) {
            frame = inFrame;
            sizeRect = inSizeRect;
            maskBitmap = inMaskBitmap;
        }
    }

    private static class InputImageBuffer {
        public final Rect size;
        public final int format;
        public final ByteBuffer bufferY;
        public final ByteBuffer bufferVu;

        public InputImageBuffer(Rect size, int format) {
            // The Rect is copied so that later changes to the caller's Rect cannot change the
            // buffer geometry.
            this.size = new Rect(size);
            this.format = format;
            // NV21 subsamples chroma 2x2, so odd sizes would leave a half chroma sample; the check
            // runs before any buffer is allocated.
            if ((size.width() % 2) != 0 || (size.height() % 2) != 0) {
                throw new IllegalArgumentException("This buffer expects image that width and height are multiple of 2.");
            }
            switch (format) {
            case ImageFormat.NV21:
                // Example: 640x480 gives a 307200 byte Y plane and a 153600 byte interleaved VU
                // plane, 460800 bytes in all.
                this.bufferY = ByteBuffer.allocate(size.width() * size.height());
                this.bufferVu = ByteBuffer.allocate(size.width() * size.height() / 2);
                break;

            default:
                throw new IllegalArgumentException("Not supported.");
            }
        }

        public void write(byte[] data) {
            // Null data is ignored silently, and the buffers keep their previous frame.
            if (data == null) {
                return;
            }

            switch (format) {
            case ImageFormat.NV21:
                // Must equal the Y plane plus the VU plane; 640x480 gives 460800.
                int expectLen = size.width() * size.height() * 3 / 2;
                // A frame of the wrong length is logged and dropped, and the previous contents are
                // kept, so the last good frame is drawn again.
                if (data.length != expectLen) {
                    String errMessage = TAG + ".request():[Invalid Data Length] "
                            + "[data.length = " + data.length + "] "
                            + "[EXPECTED = " + expectLen + "]";
                    CameraLogger.e(TAG, errMessage);
                    break;
                }
                // Y occupies the first width*height bytes, and the VU plane follows it directly.
                System.arraycopy(data, 0, this.bufferY.array(), 0, this.bufferY.capacity());
                System.arraycopy(data, this.bufferY.capacity(), this.bufferVu.array(), 0, this.bufferVu.capacity());
                break;

            default:
                // No process.
                break;
            }
        }
    }

    private InputImageBuffer mInputImage;
    private AlphaMaskedBlurredYuvFrame.BlurIncrementalController mOverlayBlurController = null;
    private final Object mOverlayBlurControllerLock = new Object();
    private final Object mInputImageLock = new Object();
    private Rect mOutputDrawArea = null;
    private volatile boolean mIsReadyToRender = false;
    private YuvFrame mBase = null;
    private List<OverlayRenderer> mOverlayRendererList = new ArrayList<OverlayRenderer>();
    private float mScreenWidthNorm = 0f;
    private float mScreenHeightNorm = 0f;
    private int mPreviewFrameShader = 0;
    private int mOverlayFrameShader = 0;
    private int mMaskResId = 0;
    private volatile boolean mIsMirrored = false;
    private Handler mHandler;

    /**
     * Constructor.
     *
     * @param context {@link Context}.
     */
    public BlurViewFinder(Context context) {
        this(context, 0);
    }

    /**
     * Constructor.
     *
     * @param context {@link Context}.
     * @param maskResId Resource ID of alpha mask image.
     */
    public BlurViewFinder(Context context, int maskResId) {
        super(context);
        setRenderer(this);
        setSurfaceStateCallback(this);
        mMaskResId = maskResId;
        mHandler = new Handler();
    }

    /**
     *  Called when activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupStaticConfig();
        clear();
    }

    /**
     * Called when activity pauses.
     */
    @Override
    public void onPause() {
        clear();
        mIsReadyToRender = false;
        super.onPause();
    }

    /**
     * Setup parameters.
     *
     * @param inputSize Input image size.
     * @param inputFormat Format of image data. </br>
     *      (Supported formats: {@link ImageFormat#NV21})
     * @param outputDrawArea Output rendering area to display.
     */
    public void setParameters(Rect inputSize, int inputFormat, Rect outputDrawArea) {
        // Cleared first so that frames drawn before the next request() only clear the surface
        // instead of using the new buffer size.
        mIsReadyToRender = false;
        synchronized (mInputImageLock) {
            // A new buffer object is swapped in rather than resized, so doRender keeps a
            // consistent snapshot of size and data.
            mInputImage = new InputImageBuffer(inputSize, inputFormat);
            mOutputDrawArea = new Rect(outputDrawArea);
        }
    }

    /**
     * Set alpha mask image asynchronously.
     *
     * @param resId Resource ID of alpha mask image.
     */
    public void setAlphaMaskResId(final int resId) {
        mIsReadyToRender = false;
        requestAction(new Runnable() {
            @Override
            public void run() {

                // NOTE: Mask bitmap is created when the overlay renderers are updated,
                //       so the new ID is used from the next update of the blur target areas.
                mMaskResId = resId;
            }
        });
    }

    /**
     * Request to set new YUV image.
     *
     * @param data YUV image data.
     *      (Supported formats: {@link ImageFormat#NV21})
     */
    public void request(byte[] data) {
        synchronized (mInputImageLock) {
            // Frames that arrive before setParameters(), or after release(), are discarded.
            if (mInputImage == null) {
                // Parameter is not set.
                return;
            }

            mInputImage.write(data);
        }

        // Request render.
        requestRender();

        // Set fading effect.
        if (mIsReadyToRender == false) {
            mIsReadyToRender = true;
            synchronized (mOverlayBlurControllerLock) {
                if (mOverlayBlurController != null) {
                    mOverlayBlurController.updateTarget(1.0f);
                }
            }
        }
    }

    /**
     * Release resources.
     * <br/> YOU CANNOT USE INTERNAL RESOURCES AFTER THIS.
     */
    private void release() {
        synchronized (mInputImageLock) {
            // Nulled at once under the lock so request() and doRender() stop touching the buffer;
            // GL objects are released later in the queued action.
            mInputImage = null;
        }
        requestAction(new Runnable() {

            @Override
            public void run() {

                // Release renderer.
                if (mBase != null) {
                    mBase.release();
                    mBase = null;
                }

                // Release overlay objects.
                for (OverlayRenderer overlay : mOverlayRendererList) {
                    overlay.frame.release();
                    if (!overlay.maskBitmap.isRecycled()) {
                        overlay.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();

                // Release overlay controller.
                synchronized (mOverlayBlurControllerLock) {
                    if (mOverlayBlurController != null) {
                        mOverlayBlurController.setTargetElement(null);
                        mOverlayBlurController = null;
                    }
                }

            }
        });
    }

    /**
     * Implements. {@link Renderer#onDrawFrame()}
     */
    @Override
    public void onDrawFrame() {
        // Until a frame has been requested the surface is cleared to transparent black instead of
        // drawing stale data.
        if (mIsReadyToRender == false) {
            clearSurface();
        } else {
            render();
        }
    }

    /**
     * Implements. {@link Renderer#onSurfaceCreated()}
     */
    @Override
    public void onSurfaceCreated() {
        // Shaders are rebuilt on every surface creation because programs from an earlier context
        // cannot be reused.
        createAllShaders();

        if (mBase == null) {
            mBase = new YuvFrame(getContext(), this);
        }
        mBase.setShaderProgram(mPreviewFrameShader);
        synchronized (mOverlayBlurControllerLock) {
            // The controller starts at 0.0 and is given OVERLAY_FADE_IN_STEP as its step; an
            // existing controller keeps its state.
            if (mOverlayBlurController == null) {
                mOverlayBlurController =
                    new AlphaMaskedBlurredYuvFrame.BlurIncrementalController(0.0f, OVERLAY_FADE_IN_STEP);
            }
        }
    }

    /**
     * Implements. {@link Renderer#onSurfaceChanged(int, int)}
     *
     * @param width New surface width.
     * @param height New surface height.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        // The viewport changed, so rendering waits for a fresh request() before drawing again.
        mIsReadyToRender = false;
        setupDynamicConfig(width, height);

        // Existing frames are rebound to the view and to the rebuilt shader programs.
        if (mBase != null) {
            mBase.updateRootView(this);
            mBase.setShaderProgram(mPreviewFrameShader);
        }

        for (OverlayRenderer overlay : mOverlayRendererList) {
            overlay.frame.updateRootView(this);
            overlay.frame.setShaderProgram(mOverlayFrameShader);
        }
    }

    /**
     * Implements. {@link Renderer#onSurfaceDestroyed()}
     */
    @Override
    public void onSurfaceDestroyed() {
        releaseAllShaders();
        // Shaders are deleted before the frames are released; release() only queues its GL work.
        release();
    }

    /**
     * Sets the blur target areas.
     *
     * @param areas a list of areas[pixel] relative to the input image size direction.
     */
    public void setBlurTargetAreas(List<Rect> areas) {

        // NOTE: Copy incoming list.
        final List<Rect> requestedBlurAreas = new ArrayList<Rect>(areas);
        requestAction(new Runnable() {
            @Override
            public void run() {

                // Release previous items.
                Iterator<OverlayRenderer> rendererItr = mOverlayRendererList.iterator();
                while (rendererItr.hasNext()) {
                    OverlayRenderer overlay = rendererItr.next();
                    overlay.frame.release();
                    if (!overlay.maskBitmap.isRecycled()) {
                        overlay.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();

                // Add new items.
                Iterator<Rect> areaItr = requestedBlurAreas.iterator();
                while (areaItr.hasNext()) {
                    Rect areaRelativeToOutput = areaItr.next();
                    AlphaMaskedBlurredYuvFrame frame = new AlphaMaskedBlurredYuvFrame(
                            getContext(),
                            BlurViewFinder.this
                    );
                    frame.setShaderProgram(mOverlayFrameShader);
                    OverlayRenderer newOverlay =
                            new OverlayRenderer(frame, areaRelativeToOutput, createMaskBitmap(areaRelativeToOutput));
                    mOverlayRendererList.add(newOverlay);
                }
            }
        });
    }

    /**
     * Create mask bitmap to blur.
     *
     * @param blurArea Blur target area relative to the input image size direction.
     * @return Mask bitmap.
     */
    private Bitmap createMaskBitmap(Rect blurArea) {

        Bitmap maskBmp = null;
        // Without a mask resource the mask is a fixed 128x128 opaque white bitmap, whatever the
        // size of the target area.
        if (mMaskResId == 0) {

            // NOTE: Without a mask resource, create a default mask bitmap
            //       regardless of the target blur area size.
            maskBmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(maskBmp);
            c.drawColor(Color.WHITE);

        } else {

            // Only reached with a mask resource; a null area yields a null mask.
            if (blurArea == null) {
                return maskBmp;
            }

            // Create mask bitmap.
            maskBmp = Bitmap.createBitmap(blurArea.width(), blurArea.height(), Bitmap.Config.ARGB_8888);
            // The resource is stretched as a nine-patch to exactly the size of the blur area.
            boolean isSuccess = ExtendedGlSurfaceView.loadBitmapFromResourceAs9Patch(
                    getContext(),
                    maskBmp,
                    mMaskResId,
                    new Rect(
                            0,
                            0,
                            blurArea.width(),
                            blurArea.height()
                    )
            );
            if (isSuccess == false) {

                // Decoding nine patch is failed. Decode by normal way.
                maskBmp = BitmapFactory.decodeResource(
                        getContext().getResources(),
                        mMaskResId
                );
            }
        }

        return maskBmp;
    }

    /**
     * Clear the view.
     */
    public void clear() {
        // Cleared before the action is queued, so frames drawn before it runs only clear the
        // surface.
        mIsReadyToRender = false;
        requestAction(new Runnable() {
            @Override
            public void run() {

                for (OverlayRenderer overlay : mOverlayRendererList) {
                    overlay.frame.release();
                    if (!overlay.maskBitmap.isRecycled()) {
                        overlay.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();
                synchronized (mOverlayBlurControllerLock) {
                    if (mOverlayBlurController != null) {
                        // Target 0 and resetActual() return the fade to its start, so the next
                        // request() fades in from zero.
                        mOverlayBlurController.updateTarget(0.0f);
                        mOverlayBlurController.resetActual();
                    }
                }
            }
        });
        // Hides the view at once; render() restores alpha only after a real frame has been drawn.
        setAlpha(0f);
        requestRender();
    }

    /**
     * Reset blur fade animation. This needs to be called if surface is fading out and faded.
     */
    public void resetBlurRenderFadeIn() {
        synchronized (mOverlayBlurControllerLock) {
            if (mOverlayBlurController != null) {
                mOverlayBlurController.resetActual();
            }
        }
    }

    /**
     * Setup configuration for the application.
     */
    private void setupStaticConfig() {
        // Do nothing.
    }

    /**
     * Setup configuration for the surface ratio.
     *
     * @param width Surface width.
     * @param height Surface height.
     */
    private void setupDynamicConfig(int width, int height) {
        // The viewport is a square with side max(width, height), so one GL unit covers the same
        // number of pixels on both axes.
        if (height < width) {
            // Example: a 1920x1080 surface gives length 420, a 1920x1920 viewport at y = -420, and
            // a height norm of 0.5625.
            int length = (width - height) / 2;
            GLES20.glViewport(
                    0,
                    -1 * length,
                    width,
                    width
            );
            mScreenWidthNorm = 1.0f;
            mScreenHeightNorm = (float) height / width;
        } else {
            int length = (height - width) / 2;
            GLES20.glViewport(
                    -1 * length,
                    0,
                    height,
                    height
            );
            mScreenWidthNorm = (float) height / width;
            mScreenHeightNorm = 1.0f;
        }
    }

    /**
     * Execute blend configuration.
     */
    private void render() {

        // Configure OpenGL settings.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Depth test keeps overlays translated to z = 1 in front of the base frame at z = 0.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // Actual rendering sequence.
        doRender();

        // Disable settings.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Fade in view.
        synchronized (mOverlayBlurControllerLock) {
            // setAlpha must run on the thread that owns mHandler, the one that constructed the
            // view, not on the render thread.
            if (getAlpha() < 1f) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, since clear() or onPause() may have
                        // run in between and set alpha back to 0.
                        if (mIsReadyToRender) {
                            setAlpha(1.0f);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clear surface.
     */
    private void clearSurface() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Do rendering.
     */
    private void doRender() {

        // Clear surface.
        clearSurface();

        // Setup GL matrices.
        float[] rootGM = new float[16];
        Matrix.setIdentityM(rootGM, 0);
        // rootGM ends up as parallel projection * eye matrix. The eye sits at z = 100, and the
        // ortho range 0..200 keeps z between -100 and 100 visible. The result array must not
        // overlap an input, so the eye product goes to its own array.
        float[] eyeGM = new float[16];
        Matrix.multiplyMM(
                eyeGM,
                0,
                EYE_SIGHT_MATRIX,
                0,
                rootGM,
                0
        );
        Matrix.multiplyMM(
                rootGM,
                0,
                PARALLEL_PROJECTION_MATRIX,
                0,
                eyeGM,
                0
        );

        // Get image data and output area.
        InputImageBuffer input;
        Rect outputArea;
        // References are taken under the lock; a concurrent setParameters() replaces the objects
        // instead of changing these.
        synchronized (mInputImageLock) {
            if (mInputImage == null || mOutputDrawArea == null) {
                // Not prepared.
                return;
            }
            input = mInputImage;
            outputArea = mOutputDrawArea;
        }

        // Change the camera preview area.
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();

        // If the aspect ratio of the incoming image is not similar to the outgoing image, it does not draw.
        if (ViewUtility.isSimilarAspect(
                surfaceWidth,
                surfaceHeight,
                input.size.width(),
                input.size.height()
        ) == false) {
            return;
        }

        // Render with GLSL.
        float baseScaleX = (float) outputArea.width() / surfaceWidth;
        float baseScaleY = (float) outputArea.height() / surfaceHeight;
        if (mBase != null) {
            mBase.setTextureYvu(
                    input.size.width(),
                    input.size.height(),
                    input.bufferY,
                    input.bufferVu
            );
            mBase.setGlobalMatrix(rootGM);
            mBase.scale(baseScaleX, baseScaleY, 1.0f);

            // Before applying translate matrix, need to mirror if necessary.
            if (mIsMirrored) {
                mBase.scale(-1.0f, 1.0f, 1.0f);
            }
            // The offset is in GL units of half the surface width; with a 1920 surface and center
            // x 1200 it is (1200 - 960) / 960 = 0.25.
            mBase.translate(
                    (outputArea.centerX() - (surfaceWidth / 2.0f)) / (surfaceWidth / 2.0f),
                    (outputArea.centerY() - (surfaceHeight / 2.0f)) / (surfaceWidth / 2.0f),
                    0.0f
            );
            mBase.render();
        }

        // Render blur overlay.
        for (OverlayRenderer overlay : mOverlayRendererList) {
            overlay.frame.setTextureYvu(
                    input.size.width(),
                    input.size.height(),
                    input.bufferY,
                    input.bufferVu
            );
            overlay.frame.setGlobalMatrix(rootGM);
            overlay.frame.scale(
                    (float) outputArea.width() / surfaceWidth,
                    (float) outputArea.height() / surfaceHeight,
                    1f
            );

            // Before applying translate matrix, need to set blur area and apply mirror transform.
            overlay.frame.translate(0.0f, 0.0f, 1.0f);

            if (mIsMirrored) {
                // Make mirrored area to fill mask area with mask bitmap.
                Rect maskArea = new Rect(
                        ((int) (surfaceWidth * baseScaleX)) - overlay.sizeRect.right,
                        overlay.sizeRect.top,
                        ((int) (surfaceWidth * baseScaleX)) - overlay.sizeRect.left,
                        overlay.sizeRect.bottom
                );
                overlay.frame.setBlurArea(maskArea, outputArea, overlay.maskBitmap);

                // Transform mirrored.
                overlay.frame.scale(-1.0f, 1.0f, 1.0f);
            } else {
                overlay.frame.setBlurArea(overlay.sizeRect, outputArea, overlay.maskBitmap);
            }

            overlay.frame.translate(
                    (outputArea.centerX() - (surfaceWidth / 2.0f)) / (surfaceWidth / 2.0f),
                    (outputArea.centerY() - (surfaceHeight / 2.0f)) / (surfaceWidth / 2.0f),
                    0.0f
            );
            // One controller is shared by all overlays; each overlay is set as its target in turn.
            synchronized (mOverlayBlurControllerLock) {
                mOverlayBlurController.setTargetElement(overlay.frame);
                // The fade only advances while the view is visible, so it cannot finish while
                // alpha is still 0.
                if (0.0f < getAlpha()) {
                    mOverlayBlurController.update();
                }
                mOverlayBlurController.applyActual();
            }
            overlay.frame.render();
        }
    }

    /**
     * Create all shader programs.
     */
    private void createAllShaders() {
        // Any earlier program is deleted before it is replaced so repeated surface creation does
        // not leak programs.
        if (mPreviewFrameShader != 0) {
            ShaderProgramFactory.deleteShaderProgram(mPreviewFrameShader);
        }
        mPreviewFrameShader = ShaderProgramFactory.createYuvFrameShaderProgram(getContext());

        if (mOverlayFrameShader != 0) {
            ShaderProgramFactory.deleteShaderProgram(mOverlayFrameShader);
        }
        mOverlayFrameShader = ShaderProgramFactory.createAlphaMaskedBlurredYuvFrameShaderProgram(getContext());
    }

    /**
     * Release all shader programs.
     */
    private void releaseAllShaders() {
        ShaderProgramFactory.deleteShaderProgram(mPreviewFrameShader);
        ShaderProgramFactory.deleteShaderProgram(mOverlayFrameShader);

        // Reset to 0 so the next createAllShaders() does not delete ids that are already gone.
        mPreviewFrameShader = 0;
        mOverlayFrameShader = 0;
    }

    /**
     * Configure if rendering image is mirrored.
     *
     * @param isMirrored true if mirrored.
     */
    public void setMirrored(boolean isMirrored) {
        mIsMirrored = isMirrored;
    }
}
