/*
 * Checks that ImageLoaderUtil, once initialised with a temporary disk cache, downloads a PNG from
 * a local test server, stores its exact bytes under the cache folder and returns that path. A load
 * from a port with nothing listening gives null. getImageFilePath with false only looks in the
 * cache, while true also queues a download, so the path appears only later.
 */
package com.lanvezo.loader;

import static com.lanvezo.vrcinema.account.AccountJobsTest.idleUntil;
import static org.junit.Assert.*;

import android.app.Activity;

import com.lanvezo.vr.utils.UnitySceneTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cachesImagesOnDiskAndGivesTheirPaths() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        // The server answers with the PNG bytes, which the test compares against the cached file.
        String base = UnitySceneTest.serve(png.toByteArray());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoaderUtil.initImageLoader(activity, 2, 1 << 20, 1 << 20, tmp.getRoot().getPath(),
                5000, 5000, false, true);
        assertTrue(ImageLoaderUtil.isInited());

        String path = ImageLoaderUtil.loadImageSync(base + "/a.png");
        assertTrue(path.startsWith(tmp.getRoot().getPath()));
        // A byte-for-byte match shows the file is stored as downloaded, not re-encoded.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(path).toPath()));
        assertNull(ImageLoaderUtil.loadImageSync("http://127.0.0.1:1/a.png")); // nothing listens

        final String b = base + "/b.png";
        // Nothing has requested b.png yet, so a plain cache lookup finds nothing.
        assertNull(ImageLoaderUtil.getImageFilePath(b, false));
        assertNull(ImageLoaderUtil.getImageFilePath(b, true)); // queues the load
        // idleUntil polls until the queued download has reached the cache, since the call above
        // returned before it finished.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ImageLoaderUtil.getImageFilePath(b, false) != null;
            }
        });
    }
}
