package com.lanvezo.ott.online.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The view a BSD player renders into (layout renderview).
 */
public class RenderView extends SurfaceView {

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
