/*
 * Wraps the Universal Image Loader singleton with static helpers that configure it, start
 * downloads and look up where an image sits in its disk cache. initImageLoader has to run first,
 * because every other helper goes through ImageLoader.getInstance() and its disk cache; isInited
 * reports whether that has happened. The static options field is shared by loadImage and
 * loadImageSync and is rebuilt on each init call, so later loads use the cache flags from the most
 * recent call.
 */
package com.lanvezo.loader;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImageLoaderUtil {
	
	/**
	 * These defaults match the no-argument initImageLoader: no memory caching, with disk caching
	 * on. They are read only when options is built.
	 */
	static boolean cacheInMemory = false, cacheOnDisk = true;
	static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
											.cacheOnDisk(cacheOnDisk)
											.build();
	
	public static boolean isInited()
	{
		return ImageLoader.getInstance().isInited();
	}
	
	/**
	 * Returns the cached file's path for the url, or null when no file is on disk. If loadAsyn is
	 * true, a missing file starts a background load so that a later call may find it, but this
	 * call still returns null.
	 */
	public static String getImageFilePath(String url, boolean loadAsyn)
	{
		String path = null;
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		if(file != null && file.exists())
		{
			path = file.getPath();
		}
		else
		{
			if(loadAsyn)
			{
				loadImage(url);
			}
		}
		
		return path;
	}
	
	/**
	 * Blocks the calling thread until the load finishes, then returns the disk-cache path for the
	 * url, or null when the load failed or left no file on disk.
	 */
	public static String loadImageSync(String url)
	{		
		ImageLoader.getInstance().loadImageSync(url, options);
		// Passing false keeps a failed synchronous load from queuing a second, asynchronous
		// download of the same url.
		return getImageFilePath(url, false);
	}
	
	public static void loadImage(String url)
	{		
		// No listener is given, so the result can only be seen through the caches, for example by
		// calling getImageFilePath.
		ImageLoader.getInstance().loadImage(url, options, null);
	}
	
    public static void initImageLoader(Activity activity,	int ThreadPoolSize, 
    																	 int MemoryCacheSizeBytes,
																		 int DiskCacheSizeBytes,	
																		 String CacheDir,			
																		 int ConnectTime, 
																		 int ReadTime,
																		 boolean mcacheInMemory, 
																		 boolean mcacheOnDisk){
    	
    	cacheInMemory = mcacheInMemory;
    	cacheOnDisk = mcacheOnDisk;
    	// rebuild the display options so the new cache flags take effect
    	options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
    									.cacheOnDisk(cacheOnDisk)
    									.build();

    	Context context = activity.getApplicationContext();
    	File cacheDir = new File(CacheDir);
        // Downloads run on ThreadPoolSize threads below normal priority. LIFO order means the most
        // recently requested image loads first. Disk files are named by the MD5 of the url inside
        // CacheDir.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
        .threadPoolSize(ThreadPoolSize)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
        .memoryCacheSize(MemoryCacheSizeBytes)
        .diskCacheSize(DiskCacheSizeBytes)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .diskCache(new UnlimitedDiskCache(cacheDir))
        .imageDownloader(new BaseImageDownloader(context, ConnectTime, ReadTime))
        .build();
        
        ImageLoader.getInstance().init(config);
    }
    
    public static void initImageLoader(Activity activity){

    	// Defaults are 3 threads, a 2,097,152-byte memory cache, a 52,428,800-byte disk cache, and
    	// 5 s connect and 30 s read timeouts.
    	int ThreadPoolSize = 3;				//_imageLoader_ThreadPoolSize 
    	int MemoryCacheSizeBytes = 1024 * 1024 * 2;	//_imageLoader_MemoryCacheSize
    	int DiskCacheSizeBytes = 1024 * 1024 * 50;	//_imageLoader_DiskCacheSize
    	String CacheDir = "/sdcard/imageloader/Cache";	//_imageLoader_CacheDir 
    	int ConnectTime = 5000;				//_BaseImageDownloader_ConnectTTL 
    	int ReadTime = 30000;				//_BaseImageDownloader_ReadTTL
		boolean mcacheInMemory = false; 
		boolean mcacheOnDisk = true;
    	
    	initImageLoader(activity, 	ThreadPoolSize, 
									MemoryCacheSizeBytes,
									DiskCacheSizeBytes,	
									CacheDir,			
									ConnectTime, 
									ReadTime,
									mcacheInMemory, 
									mcacheOnDisk);
    }
}
