/*
 * Stores bitmaps under the cache folder as PNG files named by the MD5 hex of the key. Invalidation
 * is recorded as an empty marker file named after the PNG with .invalid appended. put writes the
 * bitmap and clears its marker, and invalidate creates the marker only for a file already cached.
 * get decodes the file and reports it valid when no marker exists. The public methods share the
 * instance lock, and after release every method finds no file, returning null or doing nothing.
 */
package com.belnotra.androidhurricanesapp.model.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps downloaded bitmaps as PNG files in the app's cache folder, one file per key (the image
 * URL). An invalidated entry keeps its bitmap but is reported as no longer valid.
 */
public class DiskCache {

    private static final String TAG = "BelnoTra";
    private static final String FOLDER = "images";
    private static final String INVALID_SUFFIX = ".invalid";

    private File mCacheDir;

    public static class CacheData {
        public Bitmap mBitmap;
        public boolean isValid;

        public CacheData() {
        }
    }

    public DiskCache(Context pContext) {
        mCacheDir = new File(pContext.getCacheDir(), FOLDER);
        // Failure is only logged; a later put then fails to open its file and logs that too.
        if (!mCacheDir.isDirectory() && !mCacheDir.mkdirs()) {
            Log.e(TAG, "DiskCache : cannot create " + mCacheDir);
        }
    }

    /**
     * @return the cached bitmap and whether it is still valid, or null when nothing is cached
     */
    public synchronized CacheData get(String pKey) {
        File file = fileFor(pKey);
        if (file == null || !file.isFile()) {
            return null;
        }
        // A file that does not decode is treated as not cached.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        CacheData cacheData = new CacheData();
        cacheData.mBitmap = bitmap;
        cacheData.isValid = !new File(file.getPath() + INVALID_SUFFIX).exists();
        return cacheData;
    }

    public synchronized void put(String pKey, Bitmap pBitmap) {
        File file = fileFor(pKey);
        if (file == null || pBitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The marker is deleted only after compress returns, so a freshly written bitmap reads
            // as valid.
            new File(file.getPath() + INVALID_SUFFIX).delete();
        } catch (IOException e) {
            Log.e(TAG, "DiskCache : put failed for " + pKey, e);
        }
    }

    public synchronized void invalidate(String pKey) {
        File file = fileFor(pKey);
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            // createNewFile does nothing when the marker already exists, so invalidating twice
            // leaves the same state.
            new File(file.getPath() + INVALID_SUFFIX).createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "DiskCache : invalidate failed for " + pKey, e);
        }
    }

    /**
     * Lets go of the cache folder; the files stay for the next start.
     */
    public synchronized void release() {
        mCacheDir = null;
    }

    private File fileFor(String pKey) {
        if (mCacheDir == null || pKey == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pKey.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads it to 32 hex digits,
            // so a digest with leading zero bytes still gives a fixed-length name.
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)) + ".png");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
