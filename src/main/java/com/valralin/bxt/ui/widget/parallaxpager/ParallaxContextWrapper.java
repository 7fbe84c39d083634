package com.valralin.bxt.ui.widget.parallaxpager;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base context of an activity that shows a ParallaxContainer. The container sets each page's
 * parallax from the order of the page's child views, so layouts need no extra attributes and this
 * wrapper hands every call on to the context it wraps.
 */
public class ParallaxContextWrapper extends ContextWrapper {

    public ParallaxContextWrapper(Context base) {
        super(base);
    }
}
