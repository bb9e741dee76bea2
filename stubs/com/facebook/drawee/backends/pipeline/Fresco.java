/*
 * Stand-in for Fresco's entry point. The real Fresco (com.facebook.fresco:fresco 1.13.0) builds
 * with these calls but does not start under Robolectric, which gives it no native libraries:
 * newDraweeControllerBuilder() gives a new controller builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    private Fresco() {
    }

    /**
     * Needs no Fresco.initialize, which real Fresco requires.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
