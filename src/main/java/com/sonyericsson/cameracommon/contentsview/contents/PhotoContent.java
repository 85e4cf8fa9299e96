package com.sonyericsson.cameracommon.contentsview.contents;

/**
 * Presentation data of a photo content.
 */
public class PhotoContent extends Content {

    /**
     * Constructor.
     *
     * @param contentInfo ContentInfo of the photo.
     */
    public PhotoContent(ContentInfo contentInfo) {
        super(contentInfo);
    }

    @Override
    public boolean shouldShowPlayableIcon() {
        return false;
    }

    @Override
    public boolean shouldShowExtraIcon() {
        return false;
    }
}
