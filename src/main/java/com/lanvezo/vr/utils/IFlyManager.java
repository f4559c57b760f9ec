/*
 * Wraps one com.iflytek.cloud speech recognizer in a lazily created shared instance. The first
 * getInstance call sets up the SDK utility and the recognizer. setParam configures cloud
 * dictation, and startListening and stop begin and end a session. Init status, speech events and
 * results reach the two listener fields, which only log them; nothing is handed back to callers.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class IFlyManager {
    private static String TAG = IFlyManager.class.getSimpleName();

    private static IFlyManager mInstance = null;
    private SpeechRecognizer mIat;
    Context mContext = null;

    /**
     * 私有化构造函数，防止外界直接调用
     */
    private IFlyManager(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        mContext = context;
        // Field initializers run before this body, so mInitListener is already set when it is
        // passed here.
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    /**
     * 返回单例实例
     */
    public static IFlyManager getInstance(Context context) {
        // Only the first call's context is used; contexts given later are ignored.
        if (mInstance == null) {
            synchronized (IFlyManager.class) {
                if (mInstance == null) {
                    mInstance = new IFlyManager(context);
                }
            }
        }
        return mInstance;
    }

    public void startListening() {
        // The parameters from the last setParam call apply; a code other than SUCCESS means the
        // session did not start, and it is only logged.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.e(TAG, "听写失败,错误码：" + ret);
        } else {
            Log.e(TAG, "开始");
        }
    }

    public void stop() {
        mIat.stopListening();
        Log.e(TAG, "停止");
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // lag is fixed to mandarin, so the else branch runs: language zh_cn with accent mandarin.
        String lag = "mandarin";
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        //设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The wav recording is saved as msc/iat.wav under the external storage root.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()
                + "/msc/iat.wav");
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init is only logged; mIat is still used by later calls.
            if (code != ErrorCode.SUCCESS) {
                Log.e(TAG, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Log.e(TAG, "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.e(TAG, error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            Log.e(TAG, "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Results are only logged, here and again by printResult.
            Log.d(TAG, results.getResultString());
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Called repeatedly while recording; each call logs the volume and the size of the
            // audio chunk.
            Log.e(TAG, "当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private void printResult(RecognizerResult results) {
        Log.e(TAG, results.getResultString());
    }

}
