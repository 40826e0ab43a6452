/*
 * Keeps downloaded artwork in memory as pairs of a large bitmap and an icon-sized bitmap, keyed by
 * the art URL. fetch answers from the cache when it can; otherwise it downloads to a file path,
 * decodes the file, scales it twice, stores the pair and calls the listener. setByName fills the
 * cache from a bitmap already in hand. The single shared instance is created when the class loads.
 * Entries are evicted least-recently-used once the byte total passes the cap.
 */
package com.vallazo.android.lac.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.vallazo.android.lac.api.VideoAPIManager;

import java.io.File;

public final class AlbumArtCache
{
    public static final int MAX_ART_WIDTH = 800;  // pixels
    public static final int MAX_ART_HEIGHT = 480;  // pixels

    // Resolution reasonable for carrying around as an icon.
    public static final int MAX_ART_WIDTH_ICON = 128;  // pixels
    public static final int MAX_ART_HEIGHT_ICON = 128;  // pixels

    /**
     * Positions within each cached array; the big image is scaled first and the icon is scaled
     * down from it.
     */
    public static final int ICON_BITMAP_INDEX = 1;
    public static final int BIG_BITMAP_INDEX = 0;

    public static final String TAG = "AlbumArtCache";

    public static final AlbumArtCache sInstance;

    static
    {
        sInstance = new AlbumArtCache();
    }

    public static AlbumArtCache getInstance()
    {
        return sInstance;
    }

    // Maximum number of bytes that all bitmaps in the cache can use before recycling.
    public static final int MAX_ALBUM_ART_CACHE_SIZE = 12*1024*1024;  // 12 MB
    public final LruCache<String, Bitmap[]> mCache;

    public AlbumArtCache()
    {
        // Cap is the smaller of 12 MB and a quarter of the heap.
        final int maxSize = Math.min(MAX_ALBUM_ART_CACHE_SIZE,
                                     (int)Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory()/4));
        mCache = new LruCache<String, Bitmap[]>(maxSize)
        {
            // Each value must hold two non-null bitmaps.
            @Override
            public int sizeOf(String key, Bitmap[] value)
            {
                // The cache size will be measured in bytes rather than number of items.
                return value[0].getByteCount() + value[1].getByteCount();
            }
        };
    }

    /**
     * A hit calls the listener at once on the caller's thread; a miss returns straight away, and
     * the listener is called later from the download callback. Two misses for the same URL start
     * two downloads.
     */
    public void fetch(String artUrl, String artPath, final FetchListener listener)
    {
        final Bitmap[] bitmaps = mCache.get(artUrl);
        if (bitmaps != null)
        {
            Log.d(TAG, "fetch: album art is in cache, using it " + artUrl);
            listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
            return;
        }

        Log.d(TAG, "fetch: starting asynctask to fetch " + artUrl);

		Log.d(TAG, "fetch: filePath is "+artPath);

		VideoAPIManager.downloadFile(artUrl, new File(artPath), new VideoAPIManager.FileLoaderListener ()
		{
			@Override
			public void onFailure(Error error)
			{
				Log.e(TAG, "fetch, downloadFile onFailure");
				listener.onError(artUrl, new Exception("unable to download art"));
			}

			@Override
			public void onSuccess(File cacheFile)
			{
				// The bitmap is decoded from artPath, then the cacheFile handed back by the
				// download is deleted.
				Bitmap bitmap = BitmapFactory.decodeFile(artPath);
				cacheFile.delete();

				// decodeFile returns null when the data is not a decodable image.
				if (bitmap == null)
				{
					listener.onError(artUrl, new IllegalArgumentException("got null bitmaps"));
				}
				else
				{
					Bitmap bitmapBig = BitmapHelper.scaleBitmap(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT);
					Bitmap bitmapIcon = BitmapHelper.scaleBitmap(bitmapBig, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON);

					final Bitmap[] bitmaps = new Bitmap[]{bitmapBig, bitmapIcon};
					mCache.put(artUrl, bitmaps);
					listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
				}
			}
		});
    }

    public Bitmap getBigImage(String artUrl)
    {
        // A null key gets null here, since LruCache.get throws on a null key.
        if (artUrl == null)
        {
            return null;
        }

        Bitmap[] bitmaps = mCache.get(artUrl);
        return (bitmaps != null ? bitmaps[BIG_BITMAP_INDEX] : null);
    }

    public Bitmap getIconImage(String artUrl)
    {
        Bitmap[] bitmaps = mCache.get(artUrl);
        return (bitmaps == null) ? null : bitmaps[ICON_BITMAP_INDEX];
    }

    public void setByName(String artUrl, Bitmap art)
    {
        Bitmap bitmapBig = BitmapHelper.scaleBitmap(art, MAX_ART_WIDTH, MAX_ART_HEIGHT);
        Bitmap bitmapIcon = BitmapHelper.scaleBitmap(bitmapBig, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON);
        final Bitmap[] bitmaps = new Bitmap[] {bitmapBig, bitmapIcon};
        mCache.put(artUrl, bitmaps);
    }

    public abstract static class FetchListener
    {
        public abstract void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);

        /**
         * Subclasses need only implement onFetched; errors are just logged unless onError is
         * overridden.
         */
        public void onError(String artUrl, Exception e)
        {
            Log.e(TAG, "AlbumArtFetchListener: error while downloading " + artUrl);
        }
    }
}
