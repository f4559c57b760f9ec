package com.lanvezo.vrcinema.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lanvezo.vrcinema.util.SharedData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device id kept encrypted on the card is read back through AESUtil. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private String syncWithCardFile(String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "android/data/cache/bestv_session.dat");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        SharedData.getInstance().set("IMEI_SP", "");
        new DeviceUtil(ctx).synchronizeImei();
        return DeviceUtil.getDeviceId();
    }

    @Test
    public void cardFileIsDecryptedAndUndecryptableFileIgnored() throws Exception {
        assertEquals("dev-123", syncWithCardFile(AESUtil.encrypt("YOUR_AES_KEY_16B", "dev-123")));
        assertEquals("dev-123", SharedData.getInstance().getString("IMEI_SP"));
        String fresh = syncWithCardFile("not cipher text");
        assertTrue(fresh, fresh.matches("[0-9a-f]{32}"));
    }
}
