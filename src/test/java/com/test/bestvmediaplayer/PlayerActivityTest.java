package com.test.bestvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvezo.ott.mediaplayer.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
public class PlayerActivityTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final List<String> infos = new ArrayList<String>();
    private ActivityController<PlayerActivity> controller;

    /** From the launcher: the URL typed, 播放 clicked, PlayerActivity started and playing. */
    private PlayerActivity open(String url) {
        TestBesTVMediaPlayerActivity launcher = Robolectric.setupActivity(TestBesTVMediaPlayerActivity.class);
        ((EditText) launcher.findViewById(R.id.etUrl)).setText(url);
        launcher.findViewById(R.id.btnPlay).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayerActivity.class, next).setup();
        PlayerActivity a = controller.get();
        a.mtxtInfo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                infos.add(s.toString());
            }
        });
        TestMedia.idle(100);
        return a;
    }

    private String info(PlayerActivity a) {
        return a.mtxtInfo.getText().toString();
    }

    @Test
    public void playsPausesResumesSeeksSizesAndLeaves() throws Exception {
        PlayerActivity a = open("file://" + TestMedia.mp4(dir, "movie.mp4", 60).getPath());
        assertEquals("connecting...", infos.get(0));
        assertEquals("playing... 1/60000", infos.get(1)); // the adapter reads 0 as 1
        TestMedia.idle(2000);
        assertEquals("playing... 2000/60000", info(a));
        assertEquals("00:00:02/00:01:00", ((TextView) a.findViewById(R.id.txtTime)).getText().toString());

        a.findViewById(R.id.btnPause).performClick();
        TestMedia.idle(1000);
        assertEquals("paused...", info(a));
        a.findViewById(R.id.btnResume).performClick();
        TestMedia.idle(1000);
        assertEquals("playing... 3000/60000", info(a));

        a.mSeekBar.setProgress(450);
        a.mSeekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        a.mSeekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestMedia.idle(1000);
        assertEquals(500, a.mSeekBar.getProgress());
        assertTrue(info(a), info(a).startsWith("playing... 30"));

        a.mSpnScreen.setSelection(1);
        TestMedia.idle(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a.mSurfaceView.getLayoutParams();
        assertEquals(640, lp.width);
        assertEquals(360, lp.height);

        a.findViewById(R.id.btnStop).performClick();
        TestMedia.idle(0);
        assertEquals("stopped...", info(a));

        controller.pause().stop();
        assertEquals(TestBesTVMediaPlayerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(0, a.mPlayer.getTotalTime());
    }

    @Test
    public void playsTheAdThenTheMovie() throws Exception {
        File list = new File(dir, "admovie.m3u");
        FileWriter w = new FileWriter(list);
        w.write("#BESTV_TAG:TYPE=\"AD\",CODE=\"1\",DURATION=2\nfile://" + TestMedia.mp4(dir, "ad.mp4", 2)
                + "\n#BESTV_TAG:TYPE=\"MV\",CODE=\"2\"\nfile://" + TestMedia.mp4(dir, "mv.mp4", 60) + "\n");
        w.close();
        PlayerActivity a = open(list.getPath());
        assertTrue(a.mPlayer.ifAD());
        assertEquals(2, a.mPlayer.getTotalTime());
        TestMedia.idle(3000);
        assertFalse(a.mPlayer.ifAD());
        assertEquals(60, a.mPlayer.getTotalTime());
    }

    @Test
    public void anUnplayableUrlShowsTheError() {
        PlayerActivity a = open("file://" + new File(dir, "gone.mp4").getPath());
        assertEquals("error...", info(a));
        assertEquals(-1004, a.mPlayer.getLogReport().errorCode);
    }
}
