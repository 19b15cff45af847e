/*
 * Static helpers for the picture flow: checking whether a package is installed, decoding a chosen
 * image Uri into a bitmap, and re-encoding a bitmap as a JPEG file whose bytes come back as one
 * Base64 line. compressBitmap writes the file first and then reads it back through file2byte and
 * byte2Base64, so the returned text is built from the bytes on disk.
 */
package com.velroria.ywsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class ImageUtils {

    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            // An absent package throws NameNotFoundException, which maps to false; flags 0 asks
            // for no extra package detail.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * API 28 起解码所选图片的 Uri
     */
    public static Bitmap getBitmapP(Context context, Intent data) throws IOException {
        // ImageDecoder exists only from API 28, so callers must check the version before calling.
        return ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), data.getData()));
    }

    /**
     * 以 JPEG 写到 path，返回该文件的 Base64
     */
    public static String compressBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 80 of 100; the written file is then read back in full for encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return byte2Base64(file2byte(path));
        } catch (IOException e) {
            e.printStackTrace();
            // Any write or read failure yields null instead of a string.
            return null;
        }
    }

    public static byte[] file2byte(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static String byte2Base64(byte[] bytes) {
        // NO_WRAP keeps the output free of line breaks so it fits inside a JSON string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
