package com.sonyericsson.cameracommon.contentsview.contents;

/**
 * Presentation data of video content.
 */
public class VideoContent extends Content {

    /**
     * Constructor.
     *
     * @param contentInfo ContentInfo of the video.
     */
    public VideoContent(ContentInfo contentInfo) {
        super(contentInfo);
    }

    @Override
    public boolean shouldShowPlayableIcon() {
        return true;
    }

    @Override
    public boolean shouldShowExtraIcon() {
        return false;
    }
}
