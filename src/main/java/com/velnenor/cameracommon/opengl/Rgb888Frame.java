/*
 * Draws one RGB888 image as a textured quad with a caller-supplied shader, applying an alpha value
 * and the product of RenderBase's global and local matrices. The constructor generates the
 * texture, so it needs a current GL context. setShaderProgram looks up attribute and uniform
 * locations, checks the link status and builds the vertex and texture-coordinate buffers.
 * setRgb888Buffer uploads the pixels, and render binds everything and draws a four-vertex strip.
 * release deletes the buffers and texture and clears the program id, but it does not delete the
 * program.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Render frame of RGB888 type.
 */
public class Rgb888Frame extends RenderBase implements AlphaBlendable {

    private static final String TAG = Rgb888Frame.class.getSimpleName();

    private static final int TEXTURE_COUNT = 1;
    private static final int TEXTURE_INDEX_0 = 0;

    /**
     * A value of 0 means no program, and enableShaderProgram then refuses to draw. This class only
     * forgets the id on release; it never deletes the program.
     */
    private int mShaderProgram = 0;
    /**
     * Filled by initializeShaderProgram; a name missing from the shader gives -1.
     */
    private int mVertexInGLSL = 0;
    private int mTexCoordInGLSL = 0;
    private int mMvpMatrixInGLSL = 0;

    /**
     * GL buffer names created in initializeVertexAndTextureCoordinatesBuffer and deleted in
     * finalizeVertexAndTextureCoordinatesBuffer.
     */
    private int[] mVertexBuffer = new int[1];
    private int[] mTexCoordBuffer = new int[1];

    private final int[] mTexture = new int[TEXTURE_COUNT];

    /**
     * Sent as uAlpha on every draw, so a change takes effect on the next render.
     */
    private float mAlpha = 1.0f;

    private ByteBuffer mRgb888Buffer = null;

    private int mFrameWidth = 0, mFrameHeight = 0;

    /**
     * Constructor.
     *
     * @param context       Context object.
     * @param rootView      View to render.
     */
    public Rgb888Frame(Context context, View rootView) {
        super(context, rootView);

        // Generating a texture name needs a current GL context, so construction must happen on the
        // GL thread.
        initializeTextures();
    }

    /**
     * Set the shader program.
     *
     * @param program Shader program.
     */
    public void setShaderProgram(int program) {
        mShaderProgram = program;
        // A failure is only logged. mShaderProgram keeps the new id, so render may still try to
        // use the program.
        try {
            initializeShaderProgram();
        } catch (OpenGlException e) {
            CameraLogger.e(TAG, "OpenGL initialize Error.");
            e.printStackTrace();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void release() {
        super.release();

        // Buffers are deleted before the texture. The texture guard in finalizeTextures makes a
        // second release skip the texture delete.
        finalizeShaderProgram();
        finalizeTextures();
    }

    /**
     * Set the image buffer of RGB888 type.
     *
     * @param rgb888Buffer          RGB888 type image data.
     * @param frameWidth            Frame width.
     * @param frameHeight           Frame height.
     */
    public void setRgb888Buffer(ByteBuffer rgb888Buffer, int frameWidth, int frameHeight) {
        mRgb888Buffer = rgb888Buffer;
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
        // Uploads immediately, so this must run on the GL thread. GL_RGB reads 3 bytes per pixel,
        // so 640x480 needs 921600 bytes.
        createTextureAndSetTo(
                mTexture[TEXTURE_INDEX_0], mFrameWidth, mFrameHeight,
                mRgb888Buffer, GLES20.GL_RGB);
    }

    protected void createTextureAndSetTo(
            int targetTextureId,
            int width, int height,
            ByteBuffer pixelBuffer, int glPixelFormat) {
        final int glTextureType = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(glTextureType, targetTextureId);
        // Default alignment is 4, but RGB rows are 3 * width bytes. A width of 641 gives 1923-byte
        // rows, which would be misread without alignment 1.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // No mipmaps are generated here, so the min filter must be a non-mipmap one for the
        // texture to be complete.
        GLES20.glTexParameterf(glTextureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        GLES20.glTexImage2D(glTextureType, 0,
                glPixelFormat, width, height,
                0, glPixelFormat, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GLES20.glBindTexture(glTextureType, 0);
    }

    @Override
    public void render() {
        if (!isVisible()) {
            return;
        }

        // The disable step only runs after a successful enable.
        if (!enableLocalFunctions()) {
            CameraLogger.e(TAG, "render():[Enable functions failed.]");
        } else {
            doRender();
            if (!disableLocalFunctions()) {
                CameraLogger.e(TAG, "render():[Disable functions failed.]");
            }
        }
    }

    private boolean enableLocalFunctions() {
        GLES20.glEnableVertexAttribArray(mVertexInGLSL);
        GLES20.glEnableVertexAttribArray(mTexCoordInGLSL);

        if (!enableShaderProgram()) {
            CameraLogger.e(TAG, "enableFunctions():"
                    + "[Enable shader program failed.]");
            return false;
        }
        return true;
    }

    private boolean enableShaderProgram() {
        if (mShaderProgram == 0) {
            CameraLogger.e(TAG, "enableShaderProgram():[Program is Invalid]");
        } else {
            GLES20.glUseProgram(mShaderProgram);
            // Failure is judged only by what ExtendedGlSurfaceView.isGlErrorOccured reports after
            // these calls; the validate status itself is not queried.
            GLES20.glValidateProgram(mShaderProgram);
            if (ExtendedGlSurfaceView.isGlErrorOccured()) {
                CameraLogger.e(TAG, "enableShaderProgram():[Program Error]");
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean disableLocalFunctions() {
        GLES20.glDisableVertexAttribArray(mVertexInGLSL);
        GLES20.glDisableVertexAttribArray(mTexCoordInGLSL);

        // Always reports success, so render's disable-failure branch never runs.
        return true;
    }

    private void doRender() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffer[0]);
        // The pointer is recorded against the buffer bound at this moment, so unbinding right
        // after keeps the link. Each vertex is 3 tightly packed floats.
        GLES20.glVertexAttribPointer(mVertexInGLSL, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffer[0]);
        GLES20.glVertexAttribPointer(mTexCoordInGLSL, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound to unit 0, and uTextureRgb is set to the same index so the sampler
        // reads this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[TEXTURE_INDEX_0]);
        if (ExtendedGlSurfaceView.isGlErrorOccured()) {
            CameraLogger.e(TAG, "doRender():[Texture binder Error]");
        }
        final int uniTextureRgb = GLES20.glGetUniformLocation(mShaderProgram, "uTextureRgb");
        GLES20.glUniform1i(uniTextureRgb, TEXTURE_INDEX_0);

        final int uniAlpha = GLES20.glGetUniformLocation(mShaderProgram, "uAlpha");
        GLES20.glUniform1f(uniAlpha, mAlpha);

        float[] mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        // The result is global * local, so the local transform is applied to vertices first. The
        // result array must not overlap an input, so the local product goes to its own array.
        float[] localMatrix = new float[16];
        Matrix.multiplyMM(localMatrix, 0, mSequencedLocalMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mGlobalMatrix, 0, localMatrix, 0);
        GLES20.glUniformMatrix4fv(mMvpMatrixInGLSL, 1, false, mvpMatrix, 0);

        // Four strip vertices form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (ExtendedGlSurfaceView.isGlErrorOccured()) {
            CameraLogger.e(TAG, "clearAndResetSurface():[Draw frame Error]");
        }
    }

    private void initializeShaderProgram() throws OpenGlException {
        mVertexInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "vertex");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mTexCoordInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "texCoord");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mMvpMatrixInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "mvpMatrix");
        ExtendedGlSurfaceView.checkGlErrorWithException();

        final int linkStatus[] = new int[1];
        // The link status is read only after the locations are fetched, and a failed link throws
        // before any buffers are created.
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        ExtendedGlSurfaceView.checkGlErrorWithException();
        if (linkStatus[0] == GLES20.GL_FALSE) {
            String message = "TimeShiftSlider.initializeRgb2RgbShader():[Program link Error]";
            CameraLogger.e(TAG, message);
            throw new OpenGlException(message);
        }

        initializeVertexAndTextureCoordinatesBuffer();
    }

    private void initializeVertexAndTextureCoordinatesBuffer() {
        // Corners sit at plus or minus getWidthNorm and getHeightNorm with z 0, in the same
        // top-left, bottom-left, top-right, bottom-right order as TEXCOORD.
        final float[] VERTEX_BACKGROUND = {
                -1.0f * getWidthNorm(), 1.0f * getHeightNorm(), 0.0f,
                -1.0f * getWidthNorm(), -1.0f * getHeightNorm(), 0.0f,
                1.0f * getWidthNorm(), 1.0f * getHeightNorm(), 0.0f,
                1.0f * getWidthNorm(), -1.0f * getHeightNorm(), 0.0f,
        };
        FloatBuffer vertexBuf = ExtendedGlSurfaceView.allocFloatBuffer(VERTEX_BACKGROUND);

        // Texture row 0 is paired with the top vertices, so the first row of the buffer is drawn
        // at the top.
        final float TEXCOORD[] = {
                0, 0,
                0, 1,
                1, 0,
                1, 1,
        };
        FloatBuffer texCoordBuf = ExtendedGlSurfaceView.allocFloatBuffer(TEXCOORD);

        GLES20.glGenBuffers(mVertexBuffer.length, mVertexBuffer, 0);
        GLES20.glGenBuffers(mTexCoordBuffer.length, mTexCoordBuffer, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffer[0]);
        // The size is in bytes: 12 floats * 32 / 8 = 48 for vertices and 8 floats give 32 for
        // texture coordinates.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                vertexBuf.limit() * Float.SIZE / Byte.SIZE, vertexBuf, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffer[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                texCoordBuf.limit() * Float.SIZE / Byte.SIZE, texCoordBuf, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void finalizeShaderProgram() {
        mShaderProgram = 0;

        finalizeVertexAndTextureCoordinatesBuffer();
    }

    private void finalizeVertexAndTextureCoordinatesBuffer() {
        GLES20.glDeleteBuffers(mVertexBuffer.length, mVertexBuffer, 0);
        GLES20.glDeleteBuffers(mTexCoordBuffer.length, mTexCoordBuffer, 0);
    }

    private void initializeTextures() {
        GLES20.glGenTextures(TEXTURE_COUNT, mTexture, 0);
    }

    private void finalizeTextures() {
        // Zero marks the texture as already deleted, so calling release twice does not delete the
        // name twice.
        if (mTexture[TEXTURE_INDEX_0] != 0) {
            GLES20.glDeleteTextures(TEXTURE_COUNT, mTexture, 0);
            mTexture[TEXTURE_INDEX_0] = 0;
        }
    }
}
