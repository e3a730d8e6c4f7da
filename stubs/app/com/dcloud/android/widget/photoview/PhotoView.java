/*
 * Stand-in for the mini-program SDK's PhotoView, which no registry serves: an ImageView that only
 * keeps whether zooming is allowed.
 */
package com.dcloud.android.widget.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public boolean zoomable = true;

    public PhotoView(Context context) {
        super(context);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
