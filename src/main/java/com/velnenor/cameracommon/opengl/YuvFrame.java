package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Render frame of YUV(NV-21) type.
 * <br/> All methods must be called on the GL thread.
 */
public class YuvFrame {

    private static final int TEXTURE_COUNT = 2;
    private static final int TEXTURE_INDEX_Y = 0;
    private static final int TEXTURE_INDEX_VU = 1;

    protected View mRootView;
    protected int[] mTexCoordBuffers = new int[1];
    private int[] mVertexBuffers = new int[1];

    /**
     * The texture names are generated in the constructor, so the frame must be created while a GL
     * context is current.
     */
    private final int[] mTextures = new int[TEXTURE_COUNT];

    private int mShaderProgram = 0;
    private int mVertexInGLSL = 0;
    private int mTexCoordInGLSL = 0;
    private int mMvpMatrixInGLSL = 0;

    private final float[] mGlobalMatrix = new float[16];
    /**
     * Product of the scale and translate calls since the last render, the latest call leftmost,
     * so the calls apply to the vertices in the order they were made.
     */
    private final float[] mSequencedLocalMatrix = new float[16];

    /**
     * Constructor.
     *
     * @param context       Context object.
     * @param rootView      View to render.
     */
    public YuvFrame(Context context, View rootView) {
        mRootView = rootView;
        Matrix.setIdentityM(mGlobalMatrix, 0);
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
        GLES20.glGenTextures(TEXTURE_COUNT, mTextures, 0);
    }

    /**
     * Set the shader program, and build the vertex buffers for the current root view size.
     *
     * @param program Shader program.
     */
    public void setShaderProgram(int program) {
        mShaderProgram = program;
        mVertexInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "vertex");
        mTexCoordInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "texCoord");
        mMvpMatrixInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "mvpMatrix");

        initializeVertexAndTextureCoordinatesBuffer();
    }

    /**
     * Set the image of NV21 type, split in its planes.
     *
     * @param width Frame width.
     * @param height Frame height.
     * @param yBuffer Y plane, width x height bytes.
     * @param vuBuffer Interleaved VU plane, width x height / 2 bytes.
     */
    public void setTextureYvu(int width, int height, ByteBuffer yBuffer, ByteBuffer vuBuffer) {
        createTextureAndSetTo(
                mTextures[TEXTURE_INDEX_Y], width, height, yBuffer, GLES20.GL_LUMINANCE);
        // One LUMINANCE_ALPHA texel holds one V and U pair shared by 2x2 pixels.
        createTextureAndSetTo(
                mTextures[TEXTURE_INDEX_VU], width / 2, height / 2, vuBuffer, GLES20.GL_LUMINANCE_ALPHA);
    }

    /**
     * Set the global matrix (projection * view).
     *
     * @param matrix 4x4 matrix.
     */
    public void setGlobalMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mGlobalMatrix, 0, mGlobalMatrix.length);
    }

    /**
     * Append a scale to the local matrix sequence of the next render.
     *
     * @param x Scale of x.
     * @param y Scale of y.
     * @param z Scale of z.
     */
    public void scale(float x, float y, float z) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, x, y, z);
        appendLocalMatrix(matrix);
    }

    /**
     * Append a translation to the local matrix sequence of the next render.
     *
     * @param x Translation of x.
     * @param y Translation of y.
     * @param z Translation of z.
     */
    public void translate(float x, float y, float z) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, x, y, z);
        appendLocalMatrix(matrix);
    }

    /**
     * Render the frame, then reset the local matrix sequence.
     */
    public void render() {
        GLES20.glUseProgram(mShaderProgram);
        GLES20.glEnableVertexAttribArray(mVertexInGLSL);
        GLES20.glEnableVertexAttribArray(mTexCoordInGLSL);

        setupParameter(mShaderProgram);
        doRender();

        GLES20.glDisableVertexAttribArray(mVertexInGLSL);
        GLES20.glDisableVertexAttribArray(mTexCoordInGLSL);

        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
    }

    /**
     * Release the textures and buffers.
     */
    public void release() {
        GLES20.glDeleteTextures(TEXTURE_COUNT, mTextures, 0);
        GLES20.glDeleteBuffers(mVertexBuffers.length, mVertexBuffers, 0);
        GLES20.glDeleteBuffers(mTexCoordBuffers.length, mTexCoordBuffers, 0);
    }

    /**
     * Update the view to render. Call setShaderProgram() afterwards to rebuild the vertices.
     *
     * @param rootView View to render.
     */
    public void updateRootView(View rootView) {
        mRootView = rootView;
    }

    /**
     * Draw the quad with the Y and VU textures.
     */
    protected void doRender() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffers[0]);
        GLES20.glVertexAttribPointer(mVertexInGLSL, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffers[0]);
        GLES20.glVertexAttribPointer(mTexCoordInGLSL, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // The units match the sampler values set in setupParameter().
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[TEXTURE_INDEX_Y]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[TEXTURE_INDEX_VU]);

        // Four strip vertices draw the full quad as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Set the uniforms of the program.
     *
     * @param program Shader program in use.
     */
    protected void setupParameter(int program) {
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureY"), TEXTURE_INDEX_Y);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureVu"), TEXTURE_INDEX_VU);

        // global * local, so the local transform is applied to the vertices first.
        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(mvpMatrix, 0, mGlobalMatrix, 0, mSequencedLocalMatrix, 0);
        GLES20.glUniformMatrix4fv(mMvpMatrixInGLSL, 1, false, mvpMatrix, 0);
    }

    /**
     * Upload an image plane to a texture.
     *
     * @param targetTextureId Texture name.
     * @param width Plane width in texels.
     * @param height Plane height in texels.
     * @param pixelBuffer Pixel data.
     * @param glPixelFormat GL_LUMINANCE or GL_LUMINANCE_ALPHA.
     */
    protected void createTextureAndSetTo(
            int targetTextureId,
            int width, int height,
            ByteBuffer pixelBuffer, int glPixelFormat) {
        final int glTextureType = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(glTextureType, targetTextureId);
        // Alignment 1 so rows with an odd byte width are read tightly packed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Non power of two textures are only complete with edge clamping in OpenGL ES 2.0.
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(glTextureType, 0,
                glPixelFormat, width, height,
                0, glPixelFormat, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GLES20.glBindTexture(glTextureType, 0);
    }

    private void appendLocalMatrix(float[] matrix) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, matrix, 0, mSequencedLocalMatrix, 0);
        System.arraycopy(result, 0, mSequencedLocalMatrix, 0, result.length);
    }

    private void initializeVertexAndTextureCoordinatesBuffer() {
        // The viewport is a square with the side of the longer view edge, so the quad covering the
        // view spans 1.0 on the longer axis. Order: top-left, bottom-left, top-right, bottom-right.
        float longerSide = Math.max(mRootView.getWidth(), mRootView.getHeight());
        float widthNorm = mRootView.getWidth() / longerSide;
        float heightNorm = mRootView.getHeight() / longerSide;
        final float[] VERTEX = {
                -widthNorm, heightNorm, 0.0f,
                -widthNorm, -heightNorm, 0.0f,
                widthNorm, heightNorm, 0.0f,
                widthNorm, -heightNorm, 0.0f,
        };
        // Texture coordinate (0,0) pairs with the top-left vertex, so the first image row is on top.
        final float[] TEXCOORD = {
                0, 0,
                0, 1,
                1, 0,
                1, 1,
        };
        if (mVertexBuffers[0] == 0) {
            GLES20.glGenBuffers(mVertexBuffers.length, mVertexBuffers, 0);
            GLES20.glGenBuffers(mTexCoordBuffers.length, mTexCoordBuffers, 0);
        }
        uploadBuffer(mVertexBuffers[0], ExtendedGlSurfaceView.allocFloatBuffer(VERTEX));
        uploadBuffer(mTexCoordBuffers[0], ExtendedGlSurfaceView.allocFloatBuffer(TEXCOORD));
    }

    private void uploadBuffer(int bufferId, FloatBuffer data) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                data.limit() * Float.SIZE / Byte.SIZE, data, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
