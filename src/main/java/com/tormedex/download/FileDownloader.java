/*
 * Downloads one URL into a new .tmp file in a save directory and reports each stage to an optional
 * DownloadListener. download() runs on the caller's thread. It frees storage if space is low and
 * creates the temp file. It then makes up to three tries, each building a GET from the current url
 * and the bytes already written, following 301/302 redirects and appending the body to the file.
 * stop() and pause() set a volatile flag that the copy loop reads between chunks, so another
 * thread can call them while download() runs. Byte counts are kept in fields so every notification
 * and error report carries them.
 */
package com.tormedex.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormedex.ak405780212.R;
import com.tormedex.net.HttpHelper;
import com.tormedex.storage.StorageCleaner;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.StorageUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class FileDownloader {

    private Context context;
    private String url;
    private DownloadListener listener;
    private int unusedIndex = -1;
    private final int STATE_UNSET = -1;
    private final int STATE_PAUSED = 1;
    private final int STATE_STOPPED = 2;
    /**
     * Written by stop() and pause() and read by the copy loop in download(). It is volatile so a
     * change made on another thread is seen between chunks. download() only ever sets
     * STATE_STOPPED back to STATE_UNSET.
     */
    private volatile int controlFlag = STATE_UNSET;
    private File saveDir;
    /**
     * Size the caller expects. Zero turns off the size check made against downloadedSize when the
     * body ends.
     */
    private long expectedSize;
    /**
     * Bytes written to the temp file so far. Each new try passes this to HttpHelper.createGet, so
     * a retry continues from that offset. It is reset to zero when the server sends a full 200
     * body.
     */
    private long downloadedSize;
    /**
     * Content length of the current response plus the bytes already held. A 206 that resumes at
     * 4000 bytes with a 6000-byte body gives 10000.
     */
    private long totalSize;

    public FileDownloader(final long expectedSize,final Context context,final File saveDir,
                          final String url,final DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.expectedSize = expectedSize;
        // The directory is created up front. A null saveDir is kept as it is, and the temp file
        // then resolves like a bare file name.
        if (saveDir != null && !saveDir.exists()) {
            saveDir.mkdirs();
        }
        this.saveDir = saveDir;
        this.listener = listener;
    }

    /**
     * Makes up to tryCount attempts. With tryCount 2, as download() passes, the loop makes one
     * guarded attempt and the call after it makes the last. A pool or connect timeout swaps in a
     * fresh client, a socket timeout reuses the same client, and any other IOException skips
     * straight to the last attempt. Unknown-host and protocol errors end the call at once. Any
     * null returned for a tryCount of one or more has already been reported through notifyFailure.
     * A tryCount below one returns null without reporting.
     */
    private HttpResponse executeRequest(final HttpGet get,final int tryCount) {
        HttpClient client = HttpHelper.getHttpClient(context);
        HttpResponse response = null;
        if (tryCount > 1) {
            for (int i = 0; i < tryCount - 1; i++) {
                try {
                    return client.execute(get);
                } catch (ConnectionPoolTimeoutException e) {
                    client = HttpHelper.getHttpClient(context);
                } catch (ConnectTimeoutException e) {
                    client = HttpHelper.getHttpClient(context);
                } catch (SocketTimeoutException e) {
                    // try again with the same client
                } catch (UnknownHostException e) {
                    notifyFailure(context.getResources().getString(R.string.connection_server_timed_out),
                            totalSize,
                            downloadedSize,
                            0,
                            "");
                    return null;
                } catch (ClientProtocolException e) {
                    notifyFailure(context.getResources().getString(R.string.connection_server_timed_out),
                            totalSize,
                            downloadedSize,
                            0,
                            "");
                    return null;
                } catch (IOException e) {
                    break;
                }
            }
        }
        // Last attempt. Any exception here, not only an IOException, is reported with its stack
        // trace and leaves response null.
        try {
            if (tryCount >= 1) {
                response = client.execute(get);
            }
        } catch (Exception e) {
            notifyFailure(context.getResources().getString(R.string.connection_server_timed_out),
                    totalSize,
                    downloadedSize,
                    0,
                    "" + Log.getStackTraceString(e));
        }
        return response;
    }

    private void notifyUnknownSize(final long total,final long downloaded) {
        if (listener != null) {
            listener.downLoadSizeNoServerSize(total,downloaded);
        }
    }

    private void notifyFinish(final File file,final long total,final long downloaded) {
        if (listener != null) {
            listener.onFinish(file,total,downloaded);
        }
    }

    private void notifyProgress(final String msg,final int stage,final int statusCode,final long total,final long downloaded) {
        if (listener != null) {
            listener.onProgressDl(msg,stage,statusCode,total,downloaded);
        }
    }

    private void notifyFailure(final String msg,final long total,final long downloaded,final int statusCode,final String detail) {
        if (listener != null) {
            listener.onFaileDl(msg,total,downloaded,statusCode,detail);
        }
    }

    /**
     * Turns an exception into a failure callback. The stack trace text picks the user message,
     * falling back to load_data_failed when there is no trace or neither phrase matches. The
     * detail joins the message, the trace and the response text, which download() fills with its
     * step trail. A null exception gives an empty trace.
     */
    private void reportError(final String message,final Exception e,final int statusCode,final String response) {
        String trace;
        if (e == null) {
            trace = "";
        } else {
            trace = Log.getStackTraceString(e);
        }
        String error = context.getResources().getString(R.string.load_data_failed);
        if (!TextUtils.isEmpty(trace)) {
            if (trace.contains("No space left on device")) {
                error = context.getResources().getString(R.string.store_not_enough);
            } else if (trace.contains("Read-only file system")) {
                error = context.getResources().getString(R.string.sdcard_unavailable);
            }
        }
        notifyFailure(error,
                totalSize,
                downloadedSize,
                statusCode,
                "" + message + "" + trace + "" + response);
    }

    /**
     * Names the file after the current time in milliseconds, so each download() call writes a new
     * file rather than resuming an old one.
     */
    private String createTempName() {
        return System.currentTimeMillis() + ".tmp";
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Returns when the download finishes, fails or is paused, and reports the end through onFinish
     * or onFaileDl. Stage codes sent to onProgressDl are 0 before each request, 1 once a status
     * arrives, 2 for each chunk and for an interruption, -1 at the end of the body and -2 on
     * failure.
     */
    public void download() {
        byte[] bytes = null;
        InputStream is = null;
        HttpGet httpGet = null;
        // Marker of the last step reached, written into error details so a report shows where the
        // run stopped. The fractional values mark sub-steps.
        float lineIndex = 0; //job start
        FileOutputStream fileOutputStream = null;
        // retry is compared against this bound. Failed reads, stop() calls and followed redirects
        // each count as one try.
        int remainTry = 3;
        HttpResponse response = null;
        int statusCode = 0;
        bytes = new byte[10240];
        IOException lastError = null;
        String trail = null;
        // 2 means the current try reached the copy loop, and a failure report is then sent after
        // the loop. -2 means a failure was already reported. The value stays 0 when a try ends
        // before reading.
        int errType = 0; //no error

        notifyStart();

        // If less than 50 MiB is free, StorageCleaner gets a chance to free space first. The
        // download goes on either way.
        if (!StorageUtil.hasFreeSpace(50 * 1024 * 1024)) {
            StorageCleaner.freeSpace(context);
        }

        File tempFile = new File(saveDir,createTempName());
        if (tempFile != null) {
            try {
                if (tempFile != null && tempFile.getParentFile() != null && !tempFile.getParentFile().exists()) {
                    tempFile.mkdirs();
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // Starts from an empty file, and downloadedSize is reset so the first request asks
                // from offset zero.
                tempFile.createNewFile();
                downloadedSize = 0;
                boolean writeAble = tempFile.canWrite();
                if (!writeAble) {
                    notifyFailure(context.getResources().getString(R.string.sdcard_not_writable),
                            totalSize,
                            downloadedSize,
                            0,
                            "");
                    return;
                }
            } catch (IOException e) {
                // If the file could not be created, the entry at this sdcard path is deleted when
                // it is a plain file or an empty directory, and saveDir is made again. File
                // creation is then tried once more.
                File rootDir = new File(StorageUtil.getSdcardPath() + "/.ishugui/");
                if (rootDir != null) {
                    if (rootDir != null) {
                        if (rootDir.exists()) {
                            if (rootDir.isDirectory()) {
                                String[] strs = rootDir.list();
                                if (strs == null || strs.length <= 0) {
                                    FileUtil.delete(rootDir);
                                    if ((saveDir != null) && (!saveDir.exists())) {
                                        saveDir.mkdirs();
                                    }
                                }
                            } else {
                                FileUtil.delete(rootDir);
                                if ((saveDir != null) && (!saveDir.exists())) {
                                    saveDir.mkdirs();
                                }
                            }
                        }
                    }
                }
                // Second and last attempt. Another IOException ends download() with
                // sdcard_unavailable and the stack trace as detail.
                try {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    downloadedSize = 0;
                    boolean writeAble = tempFile.canWrite();
                    if (!writeAble) {
                        notifyFailure(context.getResources().getString(R.string.sdcard_not_writable),
                                totalSize,
                                downloadedSize,
                                0,
                                "");
                        return;
                    }
                } catch (IOException e2) {
                    LogUtil.printStackTrace(e2);
                    trail = Log.getStackTraceString(e2);
                    notifyFailure(context.getResources().getString(R.string.sdcard_unavailable),
                            totalSize,
                            downloadedSize,
                            0,
                            ""+trail);
                    return;
                }
                System.setProperty("http.keepAlive","false"); // 关掉HttpURLConnection 连接池
            }
        }

        int index = -1;
        int retry = 0;
        // Each pass is one try: a request from the current url at offset downloadedSize, then the
        // copy loop. A pass either returns on success, breaks out for good, or falls through to
        // retry++ after a read error or stop(), so the next try resumes from the bytes already
        // written.
        retryLoop:
        while (true) {
            if (retry >= remainTry) {
                break;
            }
            // only a stop() is spent by the new try; a pause() waits for the read loop
            if (controlFlag == STATE_STOPPED) {
                controlFlag = STATE_UNSET;
            }
            // Per-try state is cleared so that a report from this try does not carry the status or
            // trail of an earlier one.
            errType = 0;
            statusCode = 0;
            response = null;
            trail = "";
            lineIndex = 1;
            try {
                System.setProperty("http.keepAlive","false"); // 关掉HttpURLConnection 连接池
                lineIndex = 2;
                notifyProgress("",0,0,totalSize,downloadedSize);
                httpGet = HttpHelper.createGet(url,downloadedSize);
                lineIndex = 2.1f;
                response = executeRequest(httpGet,2);
                lineIndex = 2.2f;
                // executeRequest has already called notifyFailure, so only stage -2 is sent here,
                // and the loop ends without a retry.
                if (response == null) {
                    //http交互失败
                    notifyProgress("",-2,0,totalSize,downloadedSize);
                    break;
                }
                lineIndex = 3;
                statusCode = response.getStatusLine().getStatusCode();
                lineIndex = 3.1f;
                notifyProgress("",1,statusCode,totalSize,downloadedSize);

                // Only 200 and 206 reach the copy loop. Every other status, apart from a redirect
                // that is followed, leaves the switch and meets the check below, which ends the
                // download.
                switch (statusCode) {
                    case 200:
                    case 206:
                        break;
                    case 301:
                    case 302:
                        lineIndex = 6.4f;
                        // A redirect with no Location header makes getFirstHeader return null. The
                        // resulting NullPointerException is reported by the catch at the end of
                        // the try.
                        String location = response.getFirstHeader("location").getValue();
                        lineIndex = 6.5f;
                        // retry is incremented here because continue skips the retry++ at the end
                        // of the pass. Starting from retry 0, two redirects are followed (retry 1
                        // and 2), and a third fails at retry 3.
                        if (location == null || location.length() <= 0 || ++retry >= remainTry) {
                            // nowhere to go, or redirected on every try: fail as for any other answer
                            notifyFailure(context.getResources().getString(R.string.connection_server_timed_out),
                                    totalSize,
                                    downloadedSize,
                                    statusCode,
                                    "1");
                            break;
                        } else {
                            // The finally block still runs on continue, so this response is
                            // released before the new request is made.
                            this.setUrl(location);
                            // a redirect counts as a try
                            lastError = null;
                            continue;
                        }
                    default:
                        lineIndex = 6.7f;
                        notifyFailure(context.getResources().getString(R.string.connection_server_timed_out),
                                totalSize,
                                downloadedSize,
                                statusCode,
                                "1");
                        break;
                }


                if (statusCode != 200 && statusCode != 206) {
                    break;
                }
                lineIndex = 4;
                if (statusCode == 200) {
                    // a whole body, even one answering a resume request, replaces what was written
                    downloadedSize = 0;
                }
                // getContentLength() returns -1 when the length is unknown, which makes totalSize
                // one less than downloadedSize.
                this.totalSize = response.getEntity().getContentLength() + downloadedSize;
                trail = "1-2";
                lineIndex = 4.1f;
                is = response.getEntity().getContent();
                trail = trail + "-3";
                lineIndex = 4.2f;
                try{
                    // Appends only when resuming. With downloadedSize at zero the file is
                    // truncated, so a 200 reply overwrites any partial data.
                    fileOutputStream = new FileOutputStream(tempFile,downloadedSize > 0);
                }catch (FileNotFoundException t){
                    trail = trail+"-3-";
                    lineIndex= 4.3f;
                    // If opening the stream failed, the parent directories and the file are
                    // recreated and opening is tried once more.
                    if (tempFile != null && tempFile.getParentFile() != null && !tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }
                    lineIndex= 4.4f;
                    if(!tempFile.exists()){
                        try {
                            tempFile.createNewFile();
                        } catch (IOException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }

                    lineIndex= 4.6f;
                    try{
                        fileOutputStream = new FileOutputStream(tempFile,downloadedSize > 0);
                        lineIndex= 4.7f;
                    }catch(FileNotFoundException e){
                        LogUtil.printStackTrace(e);
                        errType = -2;
                        reportError("CREATE OUT FILE STREAM ERR, lineIndex=" + lineIndex,e,statusCode,trail);
                        // retryLoop is the innermost loop at this point, so this break ends the
                        // whole download after the failure has been reported.
                        break;
                    }
                }

                trail = trail + "-4";
                lineIndex = 5;

                // Copies the body in 10240-byte chunks and checks the control flag before each
                // read, so stop() and pause() take effect within one chunk.
                while (true) {
                    errType = 2;
                    // pause(): give up and report the interruption
                    if (controlFlag == STATE_PAUSED) {
                        notifyProgress("",2,statusCode,totalSize,downloadedSize);
                        // errType is still 2, so leaving retryLoop here makes the code after the
                        // loop send stage -2 and a failure report with lastError, which may be
                        // null.
                        break retryLoop;
                    }
                    // stop(): drop this connection and try again
                    if (controlFlag == STATE_STOPPED) {
                        notifyProgress("",2,statusCode,totalSize,downloadedSize);
                        lastError = null;
                        // Breaking only the inner loop falls through finally to retry++. The next
                        // pass clears the flag and resumes from downloadedSize. A stop during the
                        // third try ends the download with the failure report after the loop.
                        break;
                    }

                    lineIndex =5.1f;
                    try {
                        index = is.read(bytes);
                    } catch (IOException e) {
                        lineIndex =5.3f;
                        LogUtil.printStackTrace(e);
                        // The read IOException is kept for the final report, and the next try
                        // resumes. Any other exception ends the download at once.
                        lastError = e;
                        break;
                    } catch (Exception t) {
                        lineIndex =5.4f;
                        LogUtil.printStackTrace(t);
                        reportError("READ NET ERR, lineIndex=" + lineIndex,t,statusCode,trail);
                        lineIndex = 5.5f;
                        errType = -2;
                        break retryLoop;
                    }

                    if (index == -1) {
                        lineIndex =5.2f;
                        trail = trail + "-5";
                        lineIndex = 6;
                        notifyProgress("",-1,statusCode,totalSize,downloadedSize);
                        lineIndex = 6.1f;
                        // The size check only warns through downLoadSizeNoServerSize, and the file
                        // is still delivered. It is skipped when expectedSize is 0.
                        if (expectedSize != 0 && downloadedSize != expectedSize) {
                            //下载的文件大小和后台返回的文件大小不一致
                            notifyUnknownSize(totalSize,downloadedSize);
                            lineIndex = 6.2f;
                        }
                        lineIndex = 6.1f;

                        // The return still runs the finally block, which flushes and closes the
                        // file stream and releases the connection.
                        notifyFinish(tempFile,totalSize,downloadedSize);
                        return;
                    } else {
                        lineIndex =5.6f;
                        try {
                            // A write error, such as a full device, is reported at once with no
                            // retry. reportError maps a no-space trace to store_not_enough.
                            fileOutputStream.write(bytes,0,index);
                        } catch (IOException e) {
                            lineIndex =5.7f;
                            LogUtil.printStackTrace(e);
                            reportError("WRITE FILE ERR, lineIndex=" + lineIndex,e,statusCode,trail);
                            lineIndex = 5.8f;
                            errType = -2;
                            break retryLoop;
                        }
                        lineIndex =5.9f;
                        downloadedSize = downloadedSize + index;
                        // The message string carries the retry count of this pass.
                        notifyProgress("" + retry + "",2,statusCode,totalSize,downloadedSize);
                        lineIndex = 5.9f;
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in the try, for example from a missing Location
                // header or entity, is reported with the step marker and ends the download.
                LogUtil.printStackTrace(e);
                reportError("" + lineIndex,e,statusCode,trail);
                errType = -2;
                break;

            } catch (IOException e) {
                // opening the response content failed, try again
                LogUtil.printStackTrace(e);
                lastError = e;
            } finally {
                // release the streams and the request
                if(fileOutputStream != null){
                    try {
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
                FileUtil.closeQuietly(new Closeable[]{fileOutputStream});
                if (httpGet != null) {
                    // abort() drops the underlying connection before the input stream is closed
                    // and the entity consumed.
                    httpGet.abort();
                }
                FileUtil.closeQuietly(new Closeable[]{is});
                if ((response != null)) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
            // Reached after a read IOException, a stop() or an IOException from getContent(). A
            // followed redirect skips it.
            retry++;
        }
        // Only a try that ended in the copy loop is reported here. The other endings have either
        // reported already or returned.
        if (errType == 2) {
            notifyProgress("",-2,statusCode,totalSize,downloadedSize);
            reportError("" + lineIndex,lastError,statusCode,trail);
        }
        // Reached on every ending that leaves retryLoop. The returns above skip it.
        HttpHelper.release();
    }


    /**
     * Called with each redirect target, so the next request and every later retry use the new url.
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Takes effect before the next chunk is read. The connection is dropped, and a new try resumes
     * at the current offset, using up one of the three tries.
     */
    public void stop() {
        controlFlag = STATE_STOPPED;
    }

    /**
     * Makes download() stop before the next chunk and end with stage -2 and a failure report. The
     * partial temp file is not deleted.
     */
    public void pause() {
        controlFlag = STATE_PAUSED;
    }
}
