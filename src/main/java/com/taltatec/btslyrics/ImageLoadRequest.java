/*
 * Binds a view to the path it asked for, so a late decode for a view that has since been bound to
 * another path is dropped instead of overwriting newer content.
 */
package com.taltatec.btslyrics;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a decoded image on its view, unless the view has been bound to another path since.
 */
public class ImageLoadRequest {
    private final ImageView view;
    private final String path;

    public ImageLoadRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void complete(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
