/*
 * Stand-in for the iFlytek MSC cloud dictation SDK (com.iflytek.cloud, vendor download only, native
 * libmsc):  its error codes.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
