/*
 * Draws an NV21 camera frame through YuvFrame's pipeline as a blurred patch placed over one area
 * of the view. setTextureYvu records the frame size, and setupParameter sends that size and four
 * fixed blur constants to the shader as uniforms on each setup. setBokehArea crops the texture to
 * a screen rectangle and scales and moves the quad to that rectangle, so the cropped image lands
 * where it was cut from. Textures are uploaded with a full mipmap chain and trilinear
 * minification.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Render frame of YUV(NV-21) type.
 */
public class BlurredYuvFrame extends YuvFrame {
    public static final float CENTER_WEIGHT = 1.0000f;
    public static final float BLUR_SPREAD_LEVEL = 8.4440f;
    public static final float LOD = 4.2660003f;
    public static final float SPREAD_OFFSET = 0.5688f;

    private static final String TAG = BlurredYuvFrame.class.getSimpleName();
    /**
     * Stays 0 until the first setTextureYvu, so shader setup before any upload sends a size of
     * 0x0.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    /**
     * Constructor.
     *
     * @param context       Context object.
     * @param rootView      View to render.
     */
    public BlurredYuvFrame(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setTextureYvu(int width, int height, ByteBuffer yBuffer, ByteBuffer vuBuffer) {
        // Stored before the parent upload so that setupParameter sees the size of the frame being
        // drawn.
        mImageWidth = width;
        mImageHeight = height;
        super.setTextureYvu(width, height, yBuffer, vuBuffer);
    }

    @Override
    protected void doRender() {
        super.doRender();
    }

    @Override
    protected void setupParameter(int program) {
        super.setupParameter(program);

        // Each uniform name must exist in the linked program; glUniform silently ignores location
        // -1.
        final int uniTextureWidth = GLES20.glGetUniformLocation(program, "uTextureWidth");
        GLES20.glUniform1i(uniTextureWidth, mImageWidth);
        final int uniTextureHeight = GLES20.glGetUniformLocation(program, "uTextureHeight");
        GLES20.glUniform1i(uniTextureHeight, mImageHeight);

        final int uniBlurSpread = GLES20.glGetUniformLocation(program, "uBlurSpread");
        GLES20.glUniform1f(uniBlurSpread, BLUR_SPREAD_LEVEL);

        final int uniLod = GLES20.glGetUniformLocation(program, "uLod");
        GLES20.glUniform1f(uniLod, LOD);

        final int uniSpreadOffset = GLES20.glGetUniformLocation(program, "uSpreadOffset");
        GLES20.glUniform1f(uniSpreadOffset, SPREAD_OFFSET);

        final int uniCenterWeight = GLES20.glGetUniformLocation(program, "uCenterWeight");
        GLES20.glUniform1f(uniCenterWeight, CENTER_WEIGHT);
    }

    /**
     * Set the bokeh area on screen.
     *
     * @param bokehArea bokeh area on screen.
     */
    public void setBokehArea(Rect bokehArea) {
        // The view must already be laid out with a non-zero size, or the divisions below give
        // infinite or NaN ratios. This method issues GL calls, so it must run on the GL thread.
        Rect screenSize = new Rect(0, 0, mRootView.getWidth(), mRootView.getHeight());

        updateTexCoord(bokehArea, screenSize);
        updateVertex(bokehArea, screenSize);
    }

    private void updateTexCoord(Rect bokehArea, Rect screenSize) {
        // Maps pixel edges to the 0..1 texture range. For example, a rect (270,0,810,1920) on a
        // 1080x1920 view gives left 0.25, right 0.75, top 0, bottom 1.
        float top = bokehArea.top / (float)screenSize.height();
        float bottom = bokehArea.bottom / (float)screenSize.height();
        float left = bokehArea.left / (float)screenSize.width();
        float right = bokehArea.right / (float)screenSize.width();

        // Corner order is top-left, bottom-left, top-right, bottom-right, which matches the
        // triangle strip order of the inherited vertices.
        final float TEXCOORD[] = {
                left, top,
                left, bottom,
                right, top,
                right, bottom,
        };
        FloatBuffer texCoordBuf = ExtendedGlSurfaceView.allocFloatBuffer(TEXCOORD);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffers[0]);
        // The size is in bytes: 8 floats * 32 / 8 = 32.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                texCoordBuf.limit() * Float.SIZE / Byte.SIZE, texCoordBuf, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void updateVertex(Rect bokehArea, Rect screenSize) {
        // Shrinks the quad to the rect's share of the view; a 540-wide rect on a 1080-wide view
        // gives 0.5.
        float widthRatio = bokehArea.width() / (float)screenSize.width();
        float heightRatio = bokehArea.height() / (float)screenSize.height();
        scale(widthRatio, heightRatio, 1.0f);

        int difWidth = bokehArea.centerX() - screenSize.width() / 2;
        // The sign is reversed against the X offset because screen Y grows downward while GL Y
        // grows upward. A centerY of 480 on a 1920-tall view gives +480, which moves the quad up.
        int difHeight = screenSize.height() / 2 - bokehArea.centerY();

        // The viewport is a square with the side of the longer view edge, so both offsets are
        // normalized by that side.
        float longerSide = Math.max(screenSize.width(), screenSize.height());
        float normalizedDifWidth = difWidth / longerSide;
        float normalizedDifHeight = difHeight / longerSide;
        // Doubled because normalized device coordinates span -1..1. For example, centerX 810 on a
        // 1080-wide landscape view gives 270/1080*2 = 0.5.
        translate(normalizedDifWidth * 2, normalizedDifHeight * 2, 0.1f);
    }

    @Override
    protected void createTextureAndSetTo(
            int targetTextureId,
            int width, int height,
            ByteBuffer pixelBuffer, int glPixelFormat) {
        final int glTextureType = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(glTextureType, targetTextureId);
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
        // Rows are tightly packed with one byte per sample, so widths that are not multiples of 4
        // still upload row by row correctly.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A mipmapped min filter makes the texture incomplete unless every level exists, which is
        // why glGenerateMipmap follows the upload.
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR_MIPMAP_LINEAR);
        // Clamping keeps samples near the border from wrapping around to the opposite edge.
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(glTextureType, 0,
                glPixelFormat, width, height,
                0, glPixelFormat, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        GLES20.glGenerateMipmap(glTextureType);

        GLES20.glBindTexture(glTextureType, 0);
    }
}
