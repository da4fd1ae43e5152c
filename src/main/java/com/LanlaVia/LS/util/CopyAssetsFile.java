/*
 * Copies bundled assets to local storage. copyAssetsFiles recurses: an asset path with an empty
 * listing is copied as a file, while any other path becomes a directory whose children are copied
 * under the same relative names. An IOException is logged and ends only the call it occurs in.
 * copyBigFile copies one ordinary file in 64 KB chunks.
 */
package com.LanlaVia.LS.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.example.mylibrary.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 下的目录整体复制到本地目录
 */
public class CopyAssetsFile {
    private static final String TAG = "CopyAssetsFile";

    public static void copyAssetsFiles(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            // AssetManager.list returns no entries for a file path, and that is how files are told
            // apart from directories here.
            if (names == null || names.length == 0) {
                // 是文件
                File dest = new File(destDir);
                dest.getParentFile().mkdirs();
                try (InputStream in = assets.open(assetDir); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names) {
                // Paths are extended with "/" on both sides, so the destination tree mirrors the
                // asset tree name for name.
                copyAssetsFiles(context, assetDir + "/" + name, destDir + "/" + name);
            }
        } catch (IOException e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static void copyBigFile(File src, File dst) throws IOException {
        // getAbsoluteFile gives even a relative dst a parent to create; an existing dst is
        // overwritten.
        File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
