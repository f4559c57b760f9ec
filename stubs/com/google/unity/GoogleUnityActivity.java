// Stand-in for the Unity / Google VR player activity (Unity's player with the GVR plug-in),
// which no registry serves. Plain: it shows one line of text where the VR scene would render.
package com.google.unity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GoogleUnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText("VR场景 (Unity)");
        scene.setTextColor(Color.WHITE);
        scene.setBackgroundColor(Color.BLACK);
        scene.setGravity(Gravity.CENTER);
        setContentView(scene);
    }
}
