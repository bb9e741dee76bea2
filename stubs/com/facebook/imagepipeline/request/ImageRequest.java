/*
 * Stand-in for Fresco's image request (see com/facebook/drawee/backends/pipeline/Fresco.java):
 * the URI of the image to show.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
