/*
 * uploadFiles starts a named worker thread that calls upload. upload first gathers the files and
 * sums their sizes, then PUTs them one at a time in listing order and stops at the first failure,
 * so files sent before it stay uploaded. progress is reported cumulatively across all files, and
 * result is called once per uploadFiles call after the last progress.
 */
package com.LanlaVia.LS.util;

import com.LanlaVia.LS.config.ServerConstants;
import com.example.mylibrary.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件到对象存储：每个文件以 HTTP PUT 发到 http://&lt;ServerConstants 的 domain&gt;/oss/&lt;remoteDir&gt;&lt;文件名&gt;，
 * 请求体为文件内容。在后台线程上传，进度和结果经 Listener 回报（在该线程上）。
 */
public class OSSFileUpload {
    private static final String TAG = "OSSFileUpload";
    private static final OSSFileUpload instance = new OSSFileUpload();

    public interface Listener {
        /**
         * @param complete 已上传字节数
         * @param target   总字节数
         */
        void progress(long complete, long target);

        void result(boolean isSuccess);
    }

    private OSSFileUpload() {
    }

    public static OSSFileUpload getInstance() {
        return instance;
    }

    /**
     * @param localPath 文件，或目录（上传其下的文件，不含子目录）
     * @param remoteDir 存储中的目录，以 / 结尾
     */
    public void uploadFiles(final String localPath, final String remoteDir, final Listener listener) {
        // Each call gets its own thread, so concurrent calls run in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    upload(localPath, remoteDir, listener);
                    success = true;
                } catch (IOException e) {
                    L.e(TAG, "上传失败：" + localPath + " " + e.getMessage());
                    success = false;
                }
                // Called unconditionally, so listener must not be null.
                listener.result(success);
            }
        }, TAG).start();
    }

    private void upload(String localPath, String remoteDir, Listener listener) throws IOException {
        File local = new File(localPath);
        List<File> files = new ArrayList<>();
        // An empty directory, or a listFiles result of null, uploads nothing and still reports
        // success.
        if (local.isDirectory()) {
            File[] children = local.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isFile()) {
                        files.add(child);
                    }
                }
            }
        } else if (local.isFile()) {
            files.add(local);
        } else {
            throw new IOException("文件不存在");
        }
        // The total is summed before any upload so progress runs against all files together; e.g.
        // files of 10 KB and 30 KB give a target of 40960.
        long target = 0;
        for (File file : files) {
            target += file.length();
        }
        long complete = 0;
        for (File file : files) {
            // Only the file name is URL-encoded; remoteDir goes in as given and must end with /.
            URL url = new URL("http://" + ServerConstants.getInstance().getDomain() + "/oss/" + remoteDir
                    + URLEncoder.encode(file.getName(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length mode streams the body without holding it in memory and sets
            // Content-Length, so exactly file.length() bytes must be written.
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    complete += len;
                    // Called after each chunk of up to 16 KB; complete keeps growing across files,
                    // so it reaches target after the last one.
                    listener.progress(complete, target);
                }
            }
            // Reading the response code completes the request, after the body stream was closed by
            // the try block.
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any non-2xx status aborts the remaining files with an IOException.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            L.i(TAG, "已上传：" + url);
        }
    }
}
