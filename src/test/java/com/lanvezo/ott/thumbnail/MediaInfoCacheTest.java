/*
 * Checks the cache file of alternating video and thumbnail lines. Reading keeps only pairs whose
 * video exists and deletes the thumbnails of vanished videos. Writing rewrites the file only once
 * the list has grown past what was read.
 */
package com.lanvezo.ott.thumbnail;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaInfoCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsBackPairsDropsGoneVideosRewritesOnlyWhenGrown() throws Exception {
        String v = tmp.newFile("v.mp4").getPath(), pic = tmp.newFile("v.jpg").getPath();
        File gonePic = tmp.newFile("gone.jpg");
        File ini = new File(tmp.getRoot(), "cacheInfo.ini");
        // The five lines are a real pair, a pair whose video is missing, and a trailing video with
        // no thumbnail line.
        Files.write(ini.toPath(), Arrays.asList(v, pic, "/gone.mp4", gonePic.getPath(), "/no/pic.mp4"));

        MediaInfoCache cache = new MediaInfoCache();
        List<MediaInfo> medias = new ArrayList<MediaInfo>();
        List<String> codes = new ArrayList<String>();
        cache.getCache(ini.getPath(), medias, codes);
        assertEquals(Arrays.asList(v), codes);
        assertEquals(pic, medias.get(0).getHorizontalPic());
        // Reading deletes the missing video's thumbnail file.
        assertFalse(gonePic.exists());

        cache.updateCache(ini.getPath(), medias); // not grown: the file stays
        // The list has the same size as was read, so the file keeps all five original lines, not
        // just the surviving pair.
        assertEquals(5, Files.readAllLines(ini.toPath()).size());
        medias.add(new MediaInfo("n.mp4", "/n.mp4", "2D", "file:///n.mp4", ""));
        cache.updateCache(ini.getPath(), medias);
        // The empty thumbnail of the new entry is written as an empty line. After the rewrite, the
        // dropped pairs are gone.
        assertEquals(Arrays.asList(v, pic, "/n.mp4", ""), Files.readAllLines(ini.toPath()));
    }
}
