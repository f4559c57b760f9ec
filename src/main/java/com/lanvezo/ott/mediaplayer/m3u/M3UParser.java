/*
 * Reads a whole playlist stream into logical lines in the constructor and turns it into a list of
 * M3UElement entries, so isM3U and getElementList are ready as soon as the object exists.
 * getLineArray joins backslash-continued lines. parse then walks those lines, pairing each URL
 * line with the #BESTV_TAG line before it, and parseCommentLine fills the element's fields from
 * that tag's comma-separated attributes. The caller calls close afterwards to release the reader
 * and, when dumping is on, the copy file.
 */
package com.lanvezo.ott.mediaplayer.m3u;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class M3UParser {

    private static final String TAG = "M3UParser";

    /**
     * Raw copy of every physical line read, written only when mIsDumpFile is true.
     */
    private final String FILE_FETCHED = "/mnt/sdcard/file_fetched.m3u";

    private BufferedReader mBufReader = null;
    /**
     * Stays null when the stream gives no lines or a read fails. Otherwise it is a list, left
     * empty when the first line is not a #BESTV_TAG line.
     */
    private ArrayList<M3UElement> mElementList = null;
    private ArrayList<String> mLineArray = null;

    private boolean mIsM3U = false;
    private boolean mIsDumpFile = false;

    private FileWriter mFileWriter = null;

    public M3UParser(InputStream instream) throws FileNotFoundException {
        mBufReader = new BufferedReader(new InputStreamReader(instream));
        if (mIsDumpFile) {
            try {
                mFileWriter = new FileWriter(FILE_FETCHED);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "open FileWriter failed!");
            }
        }
        // The dump writer has to be open before this call, because getLineArray copies each
        // physical line as it reads it.
        mLineArray = getLineArray(mBufReader);
        parse();
    }

    public void close() {
        if (mIsDumpFile && mFileWriter != null) {
            try {
                mFileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "FileWriter flush failed!");
            }
            try {
                mFileWriter.close();
                mFileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "FileWriter close failed!");
            }
        }
        if (mBufReader != null) {
            try {
                mBufReader.close();
                mBufReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isM3U() {
        return mIsM3U;
    }

    public ArrayList<M3UElement> getElementList() {
        return mElementList;
    }

    /**
     * Builds logical lines: a physical line ending in a backslash loses that backslash and is
     * joined to the following line, so "a\" then "b" gives "ab". Returns null for an empty stream,
     * since the list is only created on the first line read, and also when a read throws. A
     * continued line still pending at end of stream is not added.
     */
    private ArrayList<String> getLineArray(BufferedReader bufreader) {
        StringBuilder linebuilder = null;
        ArrayList<String> list = null;

        try {
            while (true) {
                String tmpline = bufreader.readLine();
                if (tmpline == null) {
                    return list;
                }

                if (mIsDumpFile && mFileWriter != null) {
                    mFileWriter.write(tmpline);
                    mFileWriter.write("\n");
                }

                if (list == null) {
                    list = new ArrayList<>();
                }
                if (linebuilder == null) {
                    linebuilder = new StringBuilder();
                }

                int end = tmpline.length();
                // Blank lines are dropped without ending a pending continuation, so the next
                // non-blank line still joins it.
                if (end <= 0) {
                    Log.w(TAG, "blank line");
                    continue;
                }

                if (tmpline.charAt(end-1) == '\\') {
                    /*line continues on the next line*/
                    Log.d(TAG, "change line: " + tmpline);
                    linebuilder.append(tmpline.substring(0, end-1));
                } else {
                    linebuilder.append(tmpline);
                    Log.d(TAG, "mLineArray add one line");

                    list.add(linebuilder.toString());
                    // Cleared so the next physical line starts a new logical line; the builder is
                    // recreated above on the next pass.
                    linebuilder = null;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Elements are built only from lines after a leading #BESTV_TAG line. Any early return keeps
     * the elements already added.
     */
    private void parse() {
        if (mLineArray == null || mLineArray.isEmpty()) {
            Log.w(TAG, "no data fetched!");
            return;
        }

        mElementList = new ArrayList<>();

        String tmpline = null;
        for (int i=0; i<mLineArray.size(); i++) {
            String line = mLineArray.get(i);

            // this is m3u?
            if (i == 0 && (!line.startsWith("#BESTV_TAG"))) {
                // A first line without the tag marks the input as not M3U and leaves mElementList
                // empty.
                mIsM3U = false;
                return;
            }

            // A line not starting with # is a URL and takes the tag line held in tmpline. Because
            // tmpline is cleared afterwards, each URL needs its own tag line. A URL with no tag
            // before it, or with a tag whose attributes fail to parse, stops the whole parse.
            if (!line.startsWith("#")) {
                M3UElement element = new M3UElement();
                if (!parseCommentLine(element, tmpline)) {
                    return;
                }

                element.url = line;
                mElementList.add(element);

                Log.i(TAG, "element" + mElementList.size() + " is added to list"
                    + "\nurl:          " + element.url
                    + "\ntype:         " + element.type
                    + "\ncode:         " + element.code
                    + "\nskip_begin:   " + element.skip_begin
                    + "\nskip_end:     " + element.skip_end
                    + "\nduration:     " + element.duration
                    + "\nrelation_url: " + element.relation_url
                    + "\nseekable:     " + element.seekable);
                tmpline = null;

            } else if (line.startsWith("#BESTV_TAG")) {
                // Only the latest tag line is kept; other # lines are skipped and do not clear it.
                // On the first line this is also what sets mIsM3U.
                tmpline = line;
                if (!mIsM3U) {
                    mIsM3U = true;
                }
            }
        }

        return;
    }

    /**
     * Splits the tag line on commas and matches each piece by the first key it contains, checked
     * in the order below; a piece with no known key is ignored. Any exception, such as a missing
     * quote or a non-numeric value, returns false. Fields already set stay on an element that
     * parse then drops.
     */
    private boolean parseCommentLine(M3UElement element, String line) {
        if (line == null || line.isEmpty()) {
            Log.w(TAG, "invalid line!");
            return false;
        }

        element.comment = line;
        String[] attributes = line.split(",");
        for (int i=0; i<attributes.length; i++) {
            try {
                Log.d(TAG, "attribute: " + attributes[i]);

                if (attributes[i].contains("TYPE=")) {
                    // Quoted values take the text between the first and last quote. For TYPE="MV"
                    // the quotes sit at 5 and 8, so substring(6, 8) gives "MV", which maps to 1.
                    // An unquoted value gives substring(0, -1), which throws.
                    int start = attributes[i].indexOf("\"");
                    int end =attributes[i].lastIndexOf("\"");
                    String type = attributes[i].substring(start+1, end);

                    if (type.equals("AD")) {
                        element.type = 0;
                    } else if (type.equals("MV")) {
                        element.type = 1;
                    } else if (type.equals("PREVIEW")) {
                        element.type = 2;
                    } else {
                        element.type = 3;
                    }

                } else if (attributes[i].contains("CODE=")) {
                    int start = attributes[i].indexOf("\"");
                    int end =attributes[i].lastIndexOf("\"");
                    String code = attributes[i].substring(start+1, end);
                    element.code = Integer.parseInt(code);

                } else if (attributes[i].contains("SKIP_BEGIN=")) {
                    // Unquoted numbers take everything after the key and are multiplied by 1000,
                    // so SKIP_BEGIN=15 stores 15000. Any extra characters, such as spaces, make
                    // parseInt throw.
                    int start = attributes[i].indexOf("SKIP_BEGIN=");
                    String skip_begin = attributes[i].substring(start + "SKIP_BEGIN=".length());
                    element.skip_begin = Integer.parseInt(skip_begin) * 1000;

                } else if (attributes[i].contains("SKIP_END=")) {
                    int start = attributes[i].indexOf("SKIP_END=");
                    String skip_end = attributes[i].substring(start + "SKIP_END=".length());
                    element.skip_end = Integer.parseInt(skip_end) * 1000;

                } else if (attributes[i].contains("DURATION=")) {
                    int start = attributes[i].indexOf("DURATION=");
                    String duration = attributes[i].substring(start + "DURATION=".length());
                    element.duration = Integer.parseInt(duration) * 1000;

                } else if (attributes[i].contains("RELATION_URL=")) {
                    int start = attributes[i].indexOf("\"");
                    int end =attributes[i].lastIndexOf("\"");
                    element.relation_url = attributes[i].substring(start+1, end);

                } else if (attributes[i].contains("SEEKABLE=")) {
                    int start = attributes[i].indexOf("SEEKABLE=");
                    String seekable = attributes[i].substring(start + "SEEKABLE=".length());
                    // Unlike the skip and duration values, SEEKABLE is stored as parsed, without
                    // scaling.
                    element.seekable = Integer.parseInt(seekable);
                }

            } catch (Throwable e) {
                Log.e(TAG, "parseCommentLine in " + attributes[i] + " failed!");
                return false;
            }
        }

        return true;
    }

}
