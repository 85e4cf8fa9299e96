package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;

/**
 * Blurred frame of YUV(NV-21) type, drawn on an area and faded by an alpha mask.
 */
public class AlphaMaskedBlurredYuvFrame extends BlurredYuvFrame {

    private static final int TEXTURE_INDEX_MASK = 2;

    private final int[] mMaskTexture = new int[1];
    /**
     * Mask bitmap last uploaded to mMaskTexture.
     */
    private Bitmap mMaskBitmap = null;
    private float mAlpha = 1.0f;

    /**
     * Controller of an alpha that moves toward a target value one step per update.
     */
    public static class BlurIncrementalController {
        private final float mInitial;
        private final float mStep;
        private float mTarget;
        private float mActual;
        private AlphaMaskedBlurredYuvFrame mTargetElement = null;

        /**
         * Constructor.
         *
         * @param initial Initial value of the actual and target values.
         * @param step Amount the actual value moves per update.
         */
        public BlurIncrementalController(float initial, float step) {
            mInitial = initial;
            mStep = step;
            mTarget = initial;
            mActual = initial;
        }

        /**
         * Set the value to move toward.
         *
         * @param target Target value.
         */
        public void updateTarget(float target) {
            mTarget = target;
        }

        /**
         * Move the actual value one step toward the target, never past it.
         */
        public void update() {
            if (mActual < mTarget) {
                mActual = Math.min(mActual + mStep, mTarget);
            } else {
                mActual = Math.max(mActual - mStep, mTarget);
            }
        }

        /**
         * Set the actual value back to the initial value.
         */
        public void resetActual() {
            mActual = mInitial;
        }

        /**
         * Set the actual value as the alpha of the target element, if any.
         */
        public void applyActual() {
            if (mTargetElement != null) {
                mTargetElement.setAlpha(mActual);
            }
        }

        /**
         * Set the element applyActual() changes.
         *
         * @param element Element, or null to clear.
         */
        public void setTargetElement(AlphaMaskedBlurredYuvFrame element) {
            mTargetElement = element;
        }
    }

    /**
     * Constructor.
     *
     * @param context       Context object.
     * @param rootView      View to render.
     */
    public AlphaMaskedBlurredYuvFrame(Context context, View rootView) {
        super(context, rootView);
        GLES20.glGenTextures(mMaskTexture.length, mMaskTexture, 0);
    }

    /**
     * Set the area to blur and its mask.
     *
     * @param blurArea Blur area in pixels relative to the output area.
     * @param outputArea Output area the frame is drawn in.
     * @param mask Mask bitmap; its alpha is stretched over the blur area.
     */
    public void setBlurArea(Rect blurArea, Rect outputArea, Bitmap mask) {
        // Maps the area to the root view's pixels, e.g. x 100 in a 540 wide output on a 1080 wide
        // view gives 200.
        float scaleX = mRootView.getWidth() / (float) outputArea.width();
        float scaleY = mRootView.getHeight() / (float) outputArea.height();
        setBokehArea(new Rect(
                Math.round(blurArea.left * scaleX),
                Math.round(blurArea.top * scaleY),
                Math.round(blurArea.right * scaleX),
                Math.round(blurArea.bottom * scaleY)));

        if (mask != mMaskBitmap) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexture[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mask, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mMaskBitmap = mask;
        }
    }

    /**
     * Set the alpha multiplied with the mask.
     *
     * @param alpha Alpha, 0.0 to 1.0.
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(mMaskTexture.length, mMaskTexture, 0);
    }

    @Override
    protected void setupParameter(int program) {
        super.setupParameter(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TEXTURE_INDEX_MASK);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexture[0]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureMask"), TEXTURE_INDEX_MASK);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), mAlpha);
    }
}
