/*
 * Parses in-memory playlists and checks which entries come out. Typed custom tag lines, each
 * followed by its URL, become elements. A standard extended playlist gives none.
 */
package com.lanvezo.ott.mediaplayer.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3UParserTest {

    /**
     * The text is turned into UTF-8 bytes and wrapped in a stream, as the parser reads from a
     * stream.
     */
    private static M3UParser parse(String text) throws Exception {
        return new M3UParser(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    @Test
    public void readsATaggedPlaylist() throws Exception {
        // The MV tag continues on the next line after a trailing backslash. The blank line after
        // the first URL must be skipped.
        M3UParser p = parse("#BESTV_TAG:TYPE=\"AD\",CODE=\"101\",DURATION=15,SEEKABLE=0\n"
                + "file:///ad.mp4\n\n"
                + "#BESTV_TAG:TYPE=\"MV\",CODE=\"202\",SKIP_BEGIN=30,\\\n"
                + "SKIP_END=60,DURATION=5400,RELATION_URL=\"http://r/x\",SEEKABLE=1\n"
                + "http://vod/mv.m3u8\n"
                + "#BESTV_TAG:TYPE=\"PREVIEW\",CODE=\"3\"\nhttp://vod/p.mp4\n"
                + "#BESTV_TAG:TYPE=\"OTHER\",CODE=\"x\"\nhttp://vod/bad.mp4\n");
        assertTrue(p.isM3U());
        List<M3UElement> list = p.getElementList();
        assertEquals(3, list.size()); // the bad CODE ends the list
        M3UElement ad = list.get(0);
        assertEquals("file:///ad.mp4", ad.url);
        // The tag types map to numbers: AD to 0, MV to 1 and PREVIEW to 2.
        assertEquals(0, ad.type);
        assertEquals(101, ad.code);
        // DURATION and skip values are given in seconds and stored in milliseconds. DURATION=15
        // gives 15000, and SKIP_BEGIN=30 gives 30000.
        assertEquals(15000, ad.duration);
        M3UElement mv = list.get(1);
        assertEquals(1, mv.type);
        assertEquals(30000, mv.skip_begin);
        assertEquals(60000, mv.skip_end);
        assertEquals(5400000, mv.duration);
        assertEquals("http://r/x", mv.relation_url);
        assertEquals(1, mv.seekable);
        assertEquals(2, list.get(2).type);
        p.close();
    }

    @Test
    public void rejectsAnUntaggedPlaylist() throws Exception {
        // The #EXTM3U and #EXTINF tags alone are not recognised. isM3U is false and the element
        // list is empty rather than null.
        M3UParser p = parse("#EXTM3U\n#EXTINF:10,\nhttp://vod/a.ts\n");
        assertFalse(p.isM3U());
        assertTrue(p.getElementList().isEmpty());
    }
}
