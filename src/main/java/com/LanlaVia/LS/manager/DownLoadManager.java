/*
 * Queues file download tasks and works through them on a looping worker that startDownloadManager
 * submits to the shared thread pool; each call to it submits one more worker on the same queue.
 * For each task, a database record keyed by the URL is checked first, and a complete local copy is
 * reported without downloading. Otherwise the file is fetched into the download directory and the
 * record is saved once the download finishes. Listeners get a map with "status" ("1" or "-1"),
 * "filepath" and "filename".
 */
package com.LanlaVia.LS.manager;

import com.LanlaVia.LS.entity.response.AdvertEntity;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.net.DownloadProgressCallback;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DownLoadManager {

    private String TAG = getClass().getSimpleName();
    private static DownLoadManager downLoadManager;

    private DownLoadManager() {
    }

    /**
     * Lazy creation; the second null check inside the lock stops two threads that both passed the
     * first check from each building an instance.
     */
    public static DownLoadManager getInstance() {
        if (downLoadManager == null) {
            synchronized (DownLoadManager.class) {
                if (downLoadManager == null) {
                    downLoadManager = new DownLoadManager();
                }
            }
        }
        return downLoadManager;
    }


    /**
     * Bounded to 50 waiting tasks; producers block once it is full.
     */
    private BlockingQueue<TaskBean> queue = new ArrayBlockingQueue<TaskBean>(50);

    //生产者将指定内容放到队列里
    public void putDownloadTask(TaskBean task) {
        try {
            // Blocks while the queue is full; if interrupted while waiting, the task is not queued
            // and the call still returns normally.
            queue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //消费者，从队列里取指定对象,取不到的时候等待
    public TaskBean takeTask() {
        TaskBean task = null;
        try {
            // Blocks until a task arrives; on interrupt null is returned, which downLoadFile
            // ignores.
            task = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return task;
    }

    public void startDownloadManager() {
        // The submitted runnable never returns, so it keeps one pool thread for as long as the
        // process runs.
        ThreadPoolExeManager.getInstance().execute(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // No exit condition; tasks are taken one at a time in the order they were queued.
            while (true) {
                TaskBean bean = takeTask();
                downLoadFile(bean);
            }
        }
    };

    /**
     * Synchronized on the instance, so concurrent callers run the cache check and start their
     * requests one at a time.
     */
    public synchronized void downLoadFile(TaskBean bean) {
        if (bean != null) {
            final String downloadUrl = bean.getUrl();
            String fileName = bean.getFileName();
            final DownLoadListener listener = bean.getListener();
            // Plain string concatenation with no separator inserted between directory and file
            // name.
            final String filePath = FileUtil.getDownLoadDir() + fileName;
            // One map per task, shared by the cache-hit path and the download callbacks below.
            final Map<String, String> map = new HashMap<>();
            map.put("filepath", filePath);
            map.put("filename", fileName);
            final DbManager dbManager = DBUtils.getInstance().creatPublicDBManger();
            AdvertEntity advertEntity;
            try {
                // The first record whose url column equals the task URL, or null if there is none.
                advertEntity = dbManager.selector(AdvertEntity.class).where("url", "=", downloadUrl).findFirst();
                // Reuse needs the record, an existing file at its stored path and a stored size
                // equal to the file's byte length; e.g. stored 2048 with a 1024-byte partial file
                // falls through and downloads again.
                if (advertEntity != null && FileUtil.isExist(advertEntity.getPath()) && advertEntity.getSize() == new File(advertEntity.getPath()).length()) {
                    map.put("status", "1");
                    // On a hit the record's path replaces the computed one, because the cached
                    // file may sit elsewhere.
                    map.put("filepath", advertEntity.getPath());
                    map.put("filename", fileName);
                    downloadCallback(listener, map);
                    L.i(TAG, "下载地址：" + downloadUrl + "\n" + "本地文件路径：" + advertEntity.getPath());
                    return;
                }
            } catch (DbException e) {
                // A database error is only logged and falls through to a normal download.
                e.printStackTrace();
            }
            L.i(TAG, "下载地址：" + downloadUrl + "\n" + "下载文件名：" + fileName);

            // Built before the request; onStart fills in the size, and the record is stored only
            // in onFinish.
            final AdvertEntity entity = new AdvertEntity();
            entity.setFilename(fileName);
            entity.setPath(filePath);
            entity.setUrl(downloadUrl);

            HttpHelperCustom.getInstance(ApplicationHelper.getInstance().getApplicationContext()).loadFileStream(downloadUrl, filePath, new DownloadProgressCallback() {

                @Override
                public void onStart(int fileSize) {
                    L.i("开始下载，文件大小：" + fileSize);
                    entity.setSize(fileSize);
                }

                @Override
                public void onLoading(int currentSize, int fileSise) {
                    // Float percentage, e.g. 512 of 2048 gives 25.0; a zero total yields Infinity
                    // or NaN instead of an exception.
                    float progress = (currentSize * 100f / fileSise);
                    L.i(TAG, "下载进度：" + progress + "%");
                }

                @Override
                public void onError(int errorCode) {
                    L.e(TAG, "下载失败");
                    // A failure keeps the computed path and name in the map and saves no record.
                    map.put("status", "-1");
                    downloadCallback(listener, map);
                }

                @Override
                public void onFinish() {
                    map.put("status", "1");
                    L.i(TAG, "下载完成，文件路径：" + filePath);
                    downloadCallback(listener, map);
                    try {
                        // Saved after the listener runs; the stored size and path let a later task
                        // for the same URL take the cache-hit path.
                        dbManager.saveOrUpdate(entity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Goes to the listener of the task the result belongs to.
     */
    private void downloadCallback(DownLoadListener listener, Map<String, String> map) {
        // A task without a listener gets no result.
        if (listener != null) {
            listener.callback(map);
        }
    }

    /**
     * Plain holder for one queued download; the fields are package-private, so same-package code
     * can set them directly.
     */
    public static class TaskBean {
        String url;
        String fileName;
        DownLoadListener listener;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public DownLoadListener getListener() {
            return listener;
        }

        public void setListener(DownLoadListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Receives the per-task result map built in downLoadFile.
     */
    public interface DownLoadListener {
        void callback(Map<String, String> map);
    }

}
