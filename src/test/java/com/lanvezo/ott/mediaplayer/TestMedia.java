package com.lanvezo.ott.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

/** Test media and listeners for the player tests. */
public class TestMedia {

    /** A 640x360 MP4 header (moov/mvhd and one trak/tkhd) of the given length; no samples. */
    public static File mp4(File dir, String name, int seconds) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(12, 1000).putInt(16, seconds * 1000);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(76, 640 << 16).putInt(80, 360 << 16);
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(box("ftyp", "isom".getBytes()));
        out.write(box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()))));
        out.close();
        return f;
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes())
                .put(body.toByteArray()).array();
    }

    /** A listener of the given interface that adds each called method's name to events. */
    public static <T> T recorder(Class<T> type, final List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        events.add(m.getName());
                        return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
    }

    /** Runs the main looper, the player's clock moving on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
