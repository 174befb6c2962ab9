/*
 * Keeps bitmaps in one process-wide LRU memory cache keyed by Long id, sized to an eighth of the
 * VM's maximum heap. Until initialiseCacheProcess runs, adds are dropped, lookups return null, and
 * remove and clear do nothing. Calling it again replaces the cache and drops all entries.
 */
package net.lanlalin.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImagesCache {
    private LruCache<Long, Bitmap> mMemoryCache;
    private static ImagesCache instance;

    public static ImagesCache getInstance() {
        if (instance == null) {
            instance = new ImagesCache();
        }
        return instance;
    }



    public void initialiseCacheProcess(){

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // With a 256 MB max heap, maxMemory is 262144 KB and cacheSize is 32768 KB. Least recently
        // used bitmaps are evicted once the summed kilobyte sizes exceed that.
        final int cacheSize = maxMemory / 8;


        mMemoryCache =  new LruCache<Long, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(Long key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }



    public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap is discarded.
        if (getBitmapFromMemCache(key) == null) {
            if(mMemoryCache != null)
                mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(Long key) {
        if (mMemoryCache != null){
            return mMemoryCache.get(key);
        }

        return null;
    }

    public void removeImageFromWarehouse(Long imageId){


            if(mMemoryCache != null)
                mMemoryCache.remove(imageId);

    }

    public void clearCache(){
        if(mMemoryCache!= null)
            mMemoryCache.evictAll();
    }
}
