/*
 * Stand-in for Fresco's image request builder, which no registry serves under the names the app
 * calls: a(uri) starts a request, a() gives the image URI it asks for.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public Uri a() {
        return uri;
    }
}
