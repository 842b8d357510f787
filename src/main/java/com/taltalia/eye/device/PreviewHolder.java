package com.taltalia.eye.device;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Both view arguments are accepted and not stored.
 */
public class PreviewHolder {
    public PreviewHolder(RelativeLayout containOfThis, ImageView mIvVideoBg) {
    }

}
