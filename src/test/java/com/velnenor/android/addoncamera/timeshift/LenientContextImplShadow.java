package com.velnenor.android.addoncamera.timeshift;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Lets the host bind an implicit service intent, as Android does below target 21.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LenientContextImplShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
