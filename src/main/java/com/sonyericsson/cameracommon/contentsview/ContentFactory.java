/*
 * Builds the presentation object for one piece of content by choosing a Content subclass from the
 * content type in the given info. Each concrete type receives the same info through its
 * constructor.
 */
package com.sonyericsson.cameracommon.contentsview;

import com.sonyericsson.cameracommon.contentsview.contents.BurstShotContent;
import com.sonyericsson.cameracommon.contentsview.contents.Content;
import com.sonyericsson.cameracommon.contentsview.contents.PhotoContent;
import com.sonyericsson.cameracommon.contentsview.contents.TimeShiftContent;
import com.sonyericsson.cameracommon.contentsview.contents.VideoContent;

class ContentFactory {

    @SuppressWarnings("unused")
    private static final String TAG = ContentFactory.class.getSimpleName();

    public static Content create(Content.ContentInfo info) {
        Content result;
        // A null info, or a null content type, makes this switch throw NullPointerException.
        switch (info.mContentType) {
            case BURST:
                result = new BurstShotContent(info);
                break;
            case PHOTO:
                result = new PhotoContent(info);
                break;
            case VIDEO:
                result = new VideoContent(info);
                break;
            case TIME_SHIFT:
                result = new TimeShiftContent(info);
                break;
            // Any type without its own case falls back to a plain photo presentation, so every
            // branch returns a new object and the result is never null.
            default:
                result = new PhotoContent(info);
                break;
        }

        return result;
    }
}
