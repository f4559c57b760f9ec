package com.test.bestvmediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A surface for subtitles over the video.
 */
public class CaptionSurfaceView extends SurfaceView {

    public CaptionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
