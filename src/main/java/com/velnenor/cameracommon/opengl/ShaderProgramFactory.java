/*
 * Builds linked OpenGL ES 2.0 programs from vertex and fragment shader source stored as raw
 * resources, and deletes them. Each public creator passes a pair of resource IDs to
 * createShaderProgram. That method reads both texts with readRawText, compiles each with
 * compileShader, then links them. Every failure is logged and reported as a 0 return instead of an
 * exception. The class keeps no state besides the log tag, but every GL call needs the GL context
 * to be current on the calling thread.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Factory of the shader programs. Must be used on the GL thread.
 */
public class ShaderProgramFactory {

    private static final String TAG = ShaderProgramFactory.class.getSimpleName();

    /**
     * Create the program for {@link YuvFrame}.
     *
     * @param context Context object.
     * @return Program, or 0 on failure.
     */
    public static int createYuvFrameShaderProgram(Context context) {
        return createShaderProgram(context, R.raw.yuv_frame_vertex, R.raw.yuv_frame_fragment);
    }

    /**
     * Create the program for {@link AlphaMaskedBlurredYuvFrame}.
     *
     * @param context Context object.
     * @return Program, or 0 on failure.
     */
    public static int createAlphaMaskedBlurredYuvFrameShaderProgram(Context context) {
        // Reuses the vertex shader of the YuvFrame program; only the fragment resource differs.
        return createShaderProgram(context,
                R.raw.yuv_frame_vertex, R.raw.alpha_masked_blurred_yuv_frame_fragment);
    }

    /**
     * Delete a program.
     *
     * @param program Program; 0 is ignored.
     */
    public static void deleteShaderProgram(int program) {
        // 0 is what the creators return on failure, so a failed result can be passed here without
        // a check.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    /**
     * Returns 0 when either text cannot be read, either shader fails to compile, or linking fails;
     * otherwise returns the linked program name.
     */
    private static int createShaderProgram(Context context, int vertexResId, int fragmentResId) {
        String vertexSource;
        String fragmentSource;
        try {
            vertexSource = readRawText(context, vertexResId);
            fragmentSource = readRawText(context, fragmentResId);
        } catch (IOException e) {
            // A read failure returns before any GL object exists, so there is nothing to delete.
            CameraLogger.e(TAG, "createShaderProgram():[Shader read Error]", e);
            return 0;
        }
        // Both shaders are compiled even when the first fails, so both compile logs are written; a
        // failed shader comes back as 0.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int program = 0;
        // Linking is skipped if either shader is 0, but a shader that did compile is still deleted
        // below.
        if (vertexShader != 0 && fragmentShader != 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link deletes the program here, so callers never get a program that failed
            // to link.
            if (linkStatus[0] == GLES20.GL_FALSE) {
                CameraLogger.e(TAG, "createShaderProgram():[Program link Error] "
                        + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        // The shaders are freed with the program; deleting 0 is ignored by GL.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Returns the shader name on success; on a failed compile it logs the info log, deletes the
     * shader and returns 0.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == GLES20.GL_FALSE) {
            CameraLogger.e(TAG, "compileShader():[Shader compile Error] "
                    + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Decodes the resource as UTF-8 line by line, ending each line with a newline so GLSL line
     * comments and # directives stay on their own lines; the reader is closed even when an
     * IOException propagates.
     */
    private static String readRawText(Context context, int resId) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
