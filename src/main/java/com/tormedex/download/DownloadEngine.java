/*
 * Executes download tasks on a fixed pool of three threads. A task streams an HTTP response into a
 * temporary file and reports each stage to its callback through DownloadManager2.dispatch. It
 * always ends by calling DownloadManager2.finished, which frees its save path for a new start.
 * Pausing is cooperative: DownloadManager2.pauseTask sets a flag that the running task checks
 * between reads.
 */
package com.tormedex.download;

import android.content.Context;

import com.tormedex.bean.TaskInfo;
import com.tormedex.net.HttpHelper;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs DownloadManager2's tasks, three at a time. */
public class DownloadEngine {
    /**
     * A fourth task waits in the pool's queue, sending no events until a thread is free.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    void start(Task task) {
        pool.execute(task);
    }

    /**
     * One file: fetched into savePath.tmp, from the bytes already there when resuming (a Range request),
     * and renamed to savePath when complete. A resumed task's progress is kept in the database.
     */
    public static class Task implements Runnable {
        public enum ErrorType {
            /** The exchange with the server failed. */
            NETWORK,
            /** The server answered with an error status. */
            SERVER,
            /** The file could not be written. */
            STORAGE
        }

        final Context context;
        final TaskInfo info;
        final boolean resume;
        final Object callback;
        /**
         * Written by pauseTask on another thread, hence volatile. It is never cleared, so a paused
         * task is not restarted; a later start creates a new Task.
         */
        volatile boolean paused;

        Task(Context context, TaskInfo info, boolean resume, Object callback) {
            this.context = context;
            this.info = info;
            this.resume = resume;
            this.callback = callback;
        }

        private void event(int what, ErrorType error) {
            DownloadManager2.dispatch(callback, what, info, error);
        }

        /**
         * Progress goes to the database only for resumable tasks, so a later resume can read it
         * back through DownloadManager2.
         */
        private void save() {
            if (resume) {
                BookCatelogUtil.saveTaskInfo(context, info);
            }
        }

        @Override
        public void run() {
            File file = new File(info.savePath);
            File tmp = new File(info.savePath + ".tmp");
            HttpGet get = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // A fresh download discards any leftover temporary file, so the byte count below
                // starts at 0.
                if (!resume) {
                    tmp.delete();
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                event(DownloadManager2.MSG_STARTED, null);
                // The bytes already on disk set where the request starts; e.g. 40000 leftover
                // bytes ask the server for the rest from offset 40000.
                long done = tmp.length();
                event(DownloadManager2.MSG_CONNECTING, null);
                get = HttpHelper.createGet(info.url, done);
                HttpResponse response = HttpHelper.getHttpClient(context).execute(get);
                int status = response.getStatusLine().getStatusCode();
                // Any other status, e.g. 404, ends the task with a SERVER error before anything is
                // written.
                if (status != 200 && status != 206) {
                    event(DownloadManager2.MSG_ERROR, ErrorType.SERVER);
                    return;
                }
                // A 200 means the server sent the whole file, so the count restarts at 0 and the
                // stream below opens without append, overwriting the partial data.
                if (status == 200) {
                    done = 0;
                }
                HttpEntity entity = response.getEntity();
                // Total is the full file size; e.g. a 206 with Content-Length 60000 after 40000
                // bytes gives 100000. An unknown length gives -1, and progress then stays 0 until
                // the end.
                long total = entity.getContentLength() < 0 ? -1 : done + entity.getContentLength();
                in = entity.getContent();
                out = new FileOutputStream(tmp, done > 0);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after a read but before writing it, so the chunk just read is
                    // dropped; the temporary file keeps everything written so far for a later
                    // resume.
                    if (paused) {
                        event(DownloadManager2.MSG_PAUSED, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Events and database writes happen only when the whole percent changes; e.g.
                    // 48192 of 100000 bytes gives 48, and the next event comes at 49.
                    if (progress != info.downloadProgress) {
                        info.downloadProgress = progress;
                        save();
                        event(DownloadManager2.MSG_PROGRESS, null);
                    }
                }
                out.close();
                // The old file is removed first because File.renameTo can fail when the target
                // exists.
                if (file.exists()) {
                    file.delete();
                }
                if (!tmp.renameTo(file)) {
                    // A failed rename is raised as FileNotFoundException so that it is reported as
                    // a STORAGE error.
                    throw new FileNotFoundException(info.savePath);
                }
                info.downloadProgress = 100;
                save();
                event(DownloadManager2.MSG_FINISHED, null);
            } catch (FileNotFoundException e) {
                event(DownloadManager2.MSG_ERROR, ErrorType.STORAGE);
            } catch (IOException e) {
                event(DownloadManager2.MSG_ERROR, ErrorType.NETWORK);
            } finally {
                // Aborting releases the connection even when the body was not read to its end, as
                // after a pause or an error.
                if (get != null) {
                    get.abort();
                }
                FileUtil.closeQuietly(in, out);
                // Runs on every exit, whether paused, failed, done or on an uncaught exception,
                // and frees the save path in DownloadManager2.
                DownloadManager2.getInstance().finished(this);
            }
        }
    }
}
