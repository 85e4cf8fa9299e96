package com.sonyericsson.cameracommon.contentsview.contents;

import com.sonyericsson.cameracommon.R;

/**
 * Presentation data of a time shift content.
 */
public class TimeShiftContent extends Content {

    /**
     * Constructor.
     *
     * @param contentInfo ContentInfo of the time shift content.
     */
    public TimeShiftContent(ContentInfo contentInfo) {
        super(contentInfo);
    }

    @Override
    public boolean shouldShowPlayableIcon() {
        return false;
    }

    @Override
    public boolean shouldShowExtraIcon() {
        return true;
    }

    @Override
    public int getExtraIconResourceId() {
        return R.drawable.cam_photo_stack_timeshift_icn;
    }
}
