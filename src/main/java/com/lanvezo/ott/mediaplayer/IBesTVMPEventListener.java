package com.lanvezo.ott.mediaplayer;

/**
 * Listener of BesTVMediaPlayer. Events come on the main thread.
 */
public interface IBesTVMPEventListener {

    void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event);

    /**
     * param1 event class (2, player); param2 event type (6, play status); param3 the state (0 close,
     * 1 connecting, 2 buffering, 3 playing, 4 paused, 5 stopped, 6 end, 9 error). Playing: param4
     * total and param5 current time in seconds, param7 current and param8 total in ms. Buffering:
     * param5 the percentage. Error: param5 error code, param6 what, param7 extra.
     */
    public static class BesTVMediaPlayerEvent {
        private final int[] mParams;

        public BesTVMediaPlayerEvent(int... params) {
            mParams = java.util.Arrays.copyOf(params, 8);
        }

        public int getParam1() { return mParams[0]; }
        public int getParam2() { return mParams[1]; }
        public int getParam3() { return mParams[2]; }
        public int getParam4() { return mParams[3]; }
        public int getParam5() { return mParams[4]; }
        public int getParam6() { return mParams[5]; }
        public int getParam7() { return mParams[6]; }
        public int getParam8() { return mParams[7]; }
    }
}
