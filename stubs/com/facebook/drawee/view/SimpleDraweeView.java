/*
 * Stand-in for Fresco's image view (see com/facebook/drawee/backends/pipeline/Fresco.java): it
 * shows the image its controller's URI names (res: a drawable id, http(s): fetched off the UI
 * thread, else the platform's own URI loading).
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    /** What to show: the image's URI. */
    public static final class Controller {
        final Uri uri;

        public Controller(Uri uri) {
            this.uri = uri;
        }
    }

    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    /**
     * A null controller throws here, unlike Fresco, where null clears the view; nothing is cached,
     * unlike Fresco's pipeline.
     */
    public void setController(final Controller controller) {
        this.controller = controller;
        String scheme = controller.uri.getScheme();
        if ("res".equals(scheme)) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception ex) {
                        Log.w("SimpleDraweeView", "Cannot load " + controller.uri, ex);
                    }
                }
            }).start();
        } else {
            setImageURI(controller.uri);
        }
    }
}
