/*
 * Stand-in for Fresco's controller builder (see Fresco.java): it collects the image request and
 * builds the controller that shows it; this stand-in has no tap to retry a failed fetch.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }

    /** The view's old controller; the stand-in always builds a new one. */
    public PipelineDraweeControllerBuilder setOldController(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller build() {
        // Unlike real Fresco, the controller only carries the URI; SimpleDraweeView.setController
        // does the loading.
        return new SimpleDraweeView.Controller(imageRequest.getSourceUri());
    }
}
