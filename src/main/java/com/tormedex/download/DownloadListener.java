package com.tormedex.download;

import java.io.File;

/** What a FileDownloader reports. */
public interface DownloadListener {
    void onStart();

    /** stage: 0 connecting, 1 answered (statusCode), 2 reading, -1 done, -2 failed. */
    void onProgressDl(String msg, int stage, int statusCode, long total, long done);

    void onFaileDl(String msg, long total, long done, int statusCode, String detail);

    void onFinish(File tmpFile, long total, long done);

    /** The bytes received differ from the size the server announced. */
    void downLoadSizeNoServerSize(long total, long done);
}
