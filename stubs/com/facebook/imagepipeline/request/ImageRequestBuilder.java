/*
 * Stand-in for Fresco's image request builder (see com/facebook/drawee/backends/pipeline/Fresco.java):
 * newBuilderWithSource(uri) starts a request, build() gives the request for that image.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri sourceUri) {
        return new ImageRequestBuilder(sourceUri);
    }

    /**
     * No checks; Fresco's build throws when the source is null.
     */
    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}
