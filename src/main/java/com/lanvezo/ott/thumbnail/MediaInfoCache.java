/*
 * Saves the scanned video list to a text file of line pairs, a video path then its thumbnail path,
 * and restores it so a later scan skips videos it already knows. One shared instance holds
 * mediaCount, the list size at the last load or save. getCache sets it after loading, and
 * updateCache rewrites the file only when the list has grown past it. Both methods lock the
 * instance, so a load and a save never overlap.
 */
package com.lanvezo.ott.thumbnail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class MediaInfoCache {
    /**
     * List size after the last load or save; updateCache compares against it, so a scan that added
     * nothing leaves the file alone.
     */
    private int mediaCount = 0;

    private static MediaInfoCache mInstance = null;

    // 返回单例实例
    static MediaInfoCache getInstance() {
        if (mInstance == null) {
            synchronized (MediaInfoCache.class) {
                if (mInstance == null) {
                    mInstance = new MediaInfoCache();
                }
            }
        }
        return mInstance;
    }

    public synchronized void getCache(final String infoPath, List<MediaInfo> dst,
                                      List<String> uniqueCodes) {
        // Every scan thread calls this with the same shared lists, so only the first call loads
        // the file.
        if (!dst.isEmpty()) { // 这里判断非常重要，如果已从缓存中取值，则不再重复取值
            return;
        }

        FileInputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader bufReader = null;

        try {
            in = new FileInputStream(infoPath);
            inReader = new InputStreamReader(in);
            bufReader = new BufferedReader(inReader);

            String line = null;

            while ((line = bufReader.readLine()) != null) {
                String path = line;
                line = bufReader.readLine();
                if (line == null) {
                    break;
                }
                String pic = line;

                try {
                    File pathFile = new File(path);
                    File picFile = new File(pic);

                    if (pathFile.exists() && picFile.exists()) {
                        MediaInfo info = new MediaInfo(pathFile.getName(), path, "2D", "file://"
                                + path, pic);
                        dst.add(info);
                        uniqueCodes.add(path);
                    } else {
                        if (picFile.exists()) {
                            if (!picFile.delete()) {
                                System.out.println("delete picture failed="
                                        + picFile.getAbsolutePath());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            System.out.println("getCache failed");
        } finally {
            try {
                bufReader.close();
                inReader.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Counts the entries restored from the file, so updateCache first writes once the scan has
        // added more.
        mediaCount = dst.size();
    }

    /**
     * Truncates and rewrites the file with two lines per entry, the code then the horizontal
     * picture path. Example: 5 entries loaded and none added gives 5 <= 5, so nothing is written.
     */
    public synchronized void updateCache(final String infoPath, List<MediaInfo> medias) {
        if (medias.size() <= mediaCount) {
            return;
        }

        mediaCount = medias.size();

        try {
            FileWriter fw = new FileWriter(infoPath);
            // another volume's scan thread may still be adding
            synchronized (medias) {
                for (MediaInfo media : medias) {
                    fw.write(media.getCode() + "\n");
                    fw.write(media.getHorizontalPic() + "\n");
                }
            }
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
