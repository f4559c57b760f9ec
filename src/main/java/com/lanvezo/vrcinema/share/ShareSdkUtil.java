/*
 * Initialises ShareSDK, looks up the named platform, fills ShareParams with the title, text, image
 * URL and page URL, and starts the share. Each of the three ShareSDK callbacks is wrapped so that
 * the caller's listener runs on the main looper through one Handler. An unknown platform name is
 * logged and the method returns without ever calling the listener. The silent flag is only logged
 * and does not change how the share is made.
 */
package com.lanvezo.vrcinema.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a web page to one ShareSDK platform ("QQ", "QZone", "SinaWeibo", "Wechat",
 * "WechatMoments"). ShareSDK answers on its own thread; the result reaches the listener on the
 * main thread, where it may touch views.
 */
public class ShareSdkUtil {

    private static final String TAG = "ShareSdkUtil";

    public static void showShare(String title, String text, String imageUrl, String url, Context context,
                                 String platform, boolean silent, final PlatformActionListener listener) {
        // The SDK is initialised on every call, ahead of the platform lookup below.
        ShareSDK.initSDK(context);
        Platform plat = ShareSDK.getPlatform(platform);
        // With an unknown name there is no callback of any kind, so a caller that waits on the
        // listener hears nothing.
        if (plat == null) {
            Log.e(TAG, "no platform [" + platform + "]");
            return;
        }
        Log.d(TAG, "share to " + platform + " silent=" + silent);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setUrl(url);
        // The Handler is bound to the main looper whatever thread calls showShare, so posting to
        // it from ShareSDK's thread moves each result onto the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform p, final int action, final HashMap<String, Object> res) {
                // The parameters are final so the Runnable can capture them; the result map is
                // handed over exactly as ShareSDK gave it.
                main.post(new Runnable() {
                    public void run() {
                        listener.onComplete(p, action, res);
                    }
                });
            }

            @Override
            public void onError(final Platform p, final int action, final Throwable t) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onError(p, action, t);
                    }
                });
            }

            @Override
            public void onCancel(final Platform p, final int action) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onCancel(p, action);
                    }
                });
            }
        });
        // The outcome reaches the caller only through the wrapped listener set above.
        plat.share(sp);
    }
}
