package com.sonyericsson.cameracommon.utility;

/**
 * Utility for view geometry.
 */
public class ViewUtility {

    private static final float ASPECT_TOLERANCE = 0.05f;

    /**
     * Returns true if the two sizes have almost the same aspect ratio.
     * A zero height never matches.
     */
    public static boolean isSimilarAspect(int width1, int height1, int width2, int height2) {
        float aspect1 = (float) width1 / height1;
        float aspect2 = (float) width2 / height2;
        return Math.abs(aspect1 - aspect2) < ASPECT_TOLERANCE;
    }
}
