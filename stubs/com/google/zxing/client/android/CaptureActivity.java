// Stand-in for the app's customised ZXing camera scanner (a device). "What the camera sees" is the
// picture file named by the static field picturePath; it is decoded with com.google.zxing:core and
// returned as RESULT_OK with the extras "qr_code" (the scanned text) and "data_return" (the text
// when it is a URL to fetch). No picture or no code gives RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

    public static String picturePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(picturePath);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("qr_code", text);
            data.putExtra("data_return", text.startsWith("http") ? text : "");
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(image).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
