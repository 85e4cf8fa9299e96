package com.velnenor.cameracommon.gltextureview;

import android.content.Context;

/**
 * GLTextureView that can run actions on its GL thread.
 */
public class ExtendedGLTextureView extends GLTextureView {

    /**
     * Constructor.
     *
     * @param context {@link Context}.
     */
    public ExtendedGLTextureView(Context context) {
        super(context);
    }

    /**
     * Request to run an action on the GL thread before the next frame, and request a render.
     * <br/> Actions requested while there is no surface run once the GL thread starts.
     *
     * @param action Action to run on the GL thread.
     */
    public void requestAction(Runnable action) {
        queueAction(action);
        requestRender();
    }
}
