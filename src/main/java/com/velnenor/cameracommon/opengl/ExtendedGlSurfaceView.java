package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static helpers for OpenGL rendering.
 */
public class ExtendedGlSurfaceView {

    /**
     * Allocate a direct buffer in native byte order holding the given values.
     *
     * @param array Values.
     * @return Buffer positioned at 0.
     */
    public static FloatBuffer allocFloatBuffer(float[] array) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(array);
        buffer.position(0);
        return buffer;
    }

    /**
     * Draw a nine-patch resource stretched into an area of a bitmap.
     *
     * @param context Context object.
     * @param target Bitmap to draw into.
     * @param resId Resource ID of the nine-patch image.
     * @param dst Area of target to fill.
     * @return true if the resource is a nine-patch and was drawn, false otherwise.
     */
    public static boolean loadBitmapFromResourceAs9Patch(
            Context context,
            Bitmap target,
            int resId,
            Rect dst) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        byte[] chunk = source.getNinePatchChunk();
        boolean isNinePatch = NinePatch.isNinePatchChunk(chunk);
        if (isNinePatch) {
            new NinePatch(source, chunk, null).draw(new Canvas(target), dst);
        }
        source.recycle();
        return isNinePatch;
    }
}
