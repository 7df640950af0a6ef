package com.evvivan.gofind.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.evvivan.gofind.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files of the finds: decoding, EXIF rotation, creating, copying and deleting.
 */
public class AttachmentUtil {

    private static final String TAG = "evvivan_" + AttachmentUtil.class.getSimpleName();
    private static final int THUMBNAIL_SIZE = 256;
    private static final String IMAGE_FOLDER_NAME = "finds";

    /**
     * A thumbnail-size decode of the image, or null when the file can't be decoded.
     */
    public static Bitmap getBitmap(String path) {
        return getBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }

    /**
     * The image decoded at the largest power-of-two reduction that fits width x height, or null when
     * the file can't be decoded.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Degrees to turn the image by, from its EXIF orientation; 0 when it has none.
     */
    public static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            Log.i(TAG, "no EXIF for " + path + ": " + e.getMessage());
        }
        return 0;
    }

    /**
     * Deletes the file at path; true when it was deleted.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * A new, uniquely named, empty .jpg under the external cache dir's finds/ folder.
     */
    public static File createImageFile(Context context) throws IOException {
        File cacheDir = context.getExternalCacheDir();
        File dir = new File(cacheDir, IMAGE_FOLDER_NAME);
        if (cacheDir == null || !dir.isDirectory() && !dir.mkdirs())
            throw new IOException("No folder for photos: " + dir);
        File image = File.createTempFile(Constants.ATTACHMENT_NAME_PREFIX, ".jpg", dir);
        Log.i(TAG, "created " + image);
        return image;
    }

    /**
     * Copies the bytes of from into to, replacing what to held.
     */
    public static void copyFile(File from, File to) throws IOException {
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
