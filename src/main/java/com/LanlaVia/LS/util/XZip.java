/*
 * Zips a directory's contents, or a list of files, by walking them recursively with addFile, and
 * unzips an archive into a directory. Both zip entry points first create the archive's parent
 * folders with prepare. Every file is then streamed through an 8 KB copy loop, and each directory
 * gets its own entry ending in /.
 */
package com.LanlaVia.LS.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压
 */
public class XZip {

    /**
     * 把目录 srcDir 下的所有文件（含子目录，条目名为相对 srcDir 的路径）压缩成 zipPath
     */
    public static void ZipFolder(String srcDir, String zipPath) throws IOException {
        File src = new File(srcDir);
        File zip = prepare(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] files = src.listFiles();
            // listFiles returns null when srcDir is not a readable directory.
            if (files == null) {
                throw new IOException("不是目录：" + srcDir);
            }
            for (File file : files) {
                // Names start at each child's own name, so srcDir itself is not an entry; e.g.
                // srcDir/a/b.txt becomes a/b.txt.
                addFile(out, file, file.getName(), zip);
            }
        }
    }

    /**
     * 把给定的文件（目录连同其内容）压缩成 zipPath，条目名为文件名
     */
    public static void ZipFolder(List<File> files, String zipPath) throws IOException {
        File zip = prepare(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Each item keeps only its own name, so two files with the same name from
                // different folders give a duplicate entry, which ZipOutputStream rejects with an
                // exception.
                addFile(out, file, file.getName(), zip);
            }
        }
    }

    /**
     * 把 zipPath 解压到目录 outDir（条目名为相对 outDir 的路径），同名文件被覆盖
     */
    public static void UnZipFolder(String zipPath, String outDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is resolved against outDir as it stands; e.g. data/x.db lands at
                // outDir/data/x.db.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a file entry can come without an earlier entry for
                // its directory.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The zip stream returns end-of-data at the end of the current entry, so copy
                    // writes only that entry.
                    copy(in, out);
                }
            }
        }
    }

    private static File prepare(String zipPath) {
        File zip = new File(zipPath);
        // Taking the absolute path means a bare file name still has a parent directory to create.
        File parent = zip.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return zip;
    }

    private static void addFile(ZipOutputStream out, File file, String name, File zip) throws IOException {
        // 压缩包本身在被压缩的目录里时跳过它
        if (file.getAbsoluteFile().equals(zip.getAbsoluteFile())) {
            return;
        }
        if (file.isDirectory()) {
            // A directory entry ends in / and holds no data, which keeps empty folders in the
            // archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are joined with /, the separator zip entry names use.
                    addFile(out, child, name + "/" + child.getName(), zip);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Closes neither stream; the callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
