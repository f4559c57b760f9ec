/*
 * Reads a JSON file from the external storage root at construction and keeps its boolean "debug"
 * value in a static flag. The constructor makes a main-looper Handler and then runs the reader.
 * The reader posts the file text as a READOVER message for the Handler to parse on the main
 * thread. Since the flag is static, all instances and every isDebug call share the last value
 * parsed.
 */
package com.albeno.vr.debug;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 <pre>
 * 文件名：DebugController.java
 * 功能描述：从sdcard根目录下读取debugconfig.txt，将模式传输到unity
 * 				{"debug":true/false}
 * </pre>
 */
public class DebugController {
    private static final String CONFIG_PATH=Environment.getExternalStorageDirectory()+"/debugconfig.txt";
    /**
     * Changes only when parsed text holds a boolean "debug" key; a missing file, empty text or bad
     * JSON leaves it as it was.
     */
    public static boolean debug = false;
    public static final int READOVER = 0x10;
    public static final int EXCEPTION = 0x20;

    private Handler mHandler = null;

    public DebugController(Context context) {
        mHandler = new Handler (context.getMainLooper ()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage (msg);
                switch (msg.what){
                    case READOVER:
                        parseConfig ( (String) msg.obj);
                        break;
                }
            }
        };
        Thread thread = new Thread ( new ReadConfigThread () );
        // Calling run() reads the file on the calling thread before the constructor returns, but
        // parsing is only queued to the main looper, so debug may still hold its old value right
        // after construction.
        thread.run ();
    }

    private void parseConfig(String json) {
        if(TextUtils.isEmpty (json)) return;
        try {
            JSONObject jsonObject = new JSONObject (json);
            debug = jsonObject.getBoolean ( "debug" );
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    public boolean isDebug(){
        return debug;
    }

    class ReadConfigThread implements Runnable{

        @Override
        public void run() {
            String filejson = "";
            try {
                filejson = readSDFile ( CONFIG_PATH );
            } catch (IOException e) {
                e.printStackTrace ();
                // handleMessage has no case for EXCEPTION, and READOVER still follows with an
                // empty string, which parseConfig returns on without changing the flag.
                mHandler.sendEmptyMessage (EXCEPTION);
            }
            Message msg = mHandler.obtainMessage (READOVER);
            msg.obj = filejson;
            mHandler.sendMessage (msg);
        }
    }

    private String readSDFile(String file) throws IOException {
        File configFile = new File(CONFIG_PATH);
        if (!configFile.exists())
            return "";
        FileInputStream inputStream = new FileInputStream (configFile);
        int length = inputStream.available();
        byte[] buffer = new byte[length];
        inputStream.read(buffer);
        String jsonstring = new String(buffer, "UTF-8");
        inputStream.close();
        return jsonstring;
    }
}
