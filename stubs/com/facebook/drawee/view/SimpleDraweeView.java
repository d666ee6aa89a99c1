// Stand-in for the image library's image view, under the name that the layouts and fragments use
// (no served package holds it): shows a controller's drawable resource, or downloads its image off
// the UI thread and shows it.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(final c_2 controller) {
        this.controller = controller;
        final b_2 request = controller.request;
        if (request.uri == null) {
            setImageResource(request.resourceId);
            return;
        }
        setImageDrawable(null);
        // Each call downloads the image afresh on a new thread, with no cache, unlike Fresco,
        // whose image pipeline keeps fetched images in memory and disk caches.
        new Thread(() -> {
            try (InputStream in = new URL(request.uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "image not loaded: " + request.uri, ex);
            }
        }).start();
    }
}
