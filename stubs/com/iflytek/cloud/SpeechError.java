/*
 * Stand-in for the iFlytek MSC cloud dictation SDK (com.iflytek.cloud, vendor download only, native
 * libmsc):  an error of a dictation session.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(错误码:" + mCode + ")" : getMessage();
    }
}
