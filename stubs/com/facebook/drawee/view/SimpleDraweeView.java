/*
 * Stand-in for Fresco's image view, which no registry serves under the names the app calls: it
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
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    /** What to show: the image URI, and whether a failed fetch is retried on a tap. */
    public static final class Controller {
        final Uri uri;
        final boolean tapToRetry;

        public Controller(Uri uri, boolean tapToRetry) {
            this.uri = uri;
            this.tapToRetry = tapToRetry;
        }
    }

    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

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
                        if (controller.tapToRetry) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setController(controller);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }).start();
        } else {
            setImageURI(controller.uri);
        }
    }
}
