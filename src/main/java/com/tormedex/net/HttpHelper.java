package com.tormedex.net;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.concurrent.TimeUnit;

/**
 * The app's one HTTP client, shared by the requests and the downloads. It speaks plain http only: the
 * platform's own org.apache.http classes shadow HttpClient's TLS ones.
 */
public class HttpHelper {
    private static PoolingHttpClientConnectionManager manager;
    private static HttpClient client;

    public static synchronized HttpClient getHttpClient(Context context) {
        // Built once on first call and shared. It is synchronized, so two threads making the first
        // call still get one client and one pool.
        if (client == null) {
            manager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            // At most 20 connections in all and 10 to one host:port, so all downloads from the
            // single book server share 10.
            manager.setMaxTotal(20);
            manager.setDefaultMaxPerRoute(10);
            // Times in milliseconds: 15 s to connect, 30 s of silence while reading, 15 s waiting
            // for a free pooled connection.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000)
                    .setConnectionRequestTimeout(15000).build();
            client = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
        }
        return client;
    }

    /** A GET of url that asks for the bytes from rangeStart on when it is above 0. */
    public static HttpGet createGet(String url, long rangeStart) {
        HttpGet get = new HttpGet(url);
        // 0 or below sends no Range and asks for the whole body. 1024 sends "bytes=1024-", which
        // asks for everything from byte 1024 on.
        if (rangeStart > 0) {
            get.setHeader("Range", "bytes=" + rangeStart + "-");
        }
        return get;
    }

    /** Closes the connections no download or request is using. */
    public static synchronized void release() {
        if (manager != null) {
            manager.closeExpiredConnections();
            // An idle time of 0 closes every idle connection now; leased ones stay open. Before
            // the first getHttpClient there is nothing to close.
            manager.closeIdleConnections(0, TimeUnit.SECONDS);
        }
    }
}
