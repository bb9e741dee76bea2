/*
 * Stand-in for Fresco's controller builder (shrunk name b_2), which no registry serves under the
 * names the app calls: it collects the image URI and builds the controller that shows it; d (tap
 * to retry a failed fetch) is kept but not used by this stand-in.
 */
package com.facebook.drawee.c;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public abstract class b_2 {
    public boolean d = true;
    private Uri uri;

    public b_2 a(Uri imageUri) {
        uri = imageUri;
        return this;
    }

    /** The view's old controller; the stand-in always builds a new one. */
    public b_2 a(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller c() {
        return new SimpleDraweeView.Controller(uri);
    }
}
