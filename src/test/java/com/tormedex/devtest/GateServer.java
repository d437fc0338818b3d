/*
 * Runs a local HTTP server that serves the 60000 byte data array for any path. A request without a
 * Range header gets a 200 and the first hold bytes, then waits on a semaphore for release(),
 * giving up after 20 seconds. A Range request gets a 206 and the rest of the array from its start
 * offset at once. The two volatile counters record how many requests of each kind arrived.
 */
package com.tormedex.devtest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Serves one file for the download tests; a request without Range stops after `hold` bytes until release(). */
class GateServer {
    final byte[] data = new byte[60000];
    final int hold = 20000;
    /** Requests that asked for a Range, and those that did not. */
    volatile int ranged;
    volatile int whole;
    private final Semaphore gate = new Semaphore(0);
    private final HttpServer server;

    GateServer() throws IOException {
        // Each byte is computed from its index, so the array is not uniform and the byte-for-byte
        // comparisons in the tests mean something.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 251);
        }
        // Port 0 lets the system pick a free port; url() reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a plain request blocked on the
        // semaphore does not hold up a Range request that arrives meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranged += range == null ? 0 : 1;
            whole += range == null ? 1 : 0;
            // Takes the first digit run before the dash. For bytes=20000- this gives from = 20000,
            // status 206 and length 40000, and bytes 20000 to 59999 are then sent in one write.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // For a Range request cut equals from, so the first write is empty and the handler
                // never waits.
                int cut = range == null ? hold : from;
                out.write(data, from, cut - from);
                out.flush();
                // If no permit arrives within 20 seconds the handler returns, and closing the
                // stream ends the response short of its declared length.
                if (range == null && !gate.tryAcquire(20, TimeUnit.SECONDS)) {
                    return;
                }
                out.write(data, cut, data.length - cut);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/test.apk";
    }

    /**
     * Each call adds one permit, which lets one stalled plain request finish. A permit given
     * before any request waits is kept for the next one.
     */
    void release() {
        gate.release();
    }

    void stop() {
        server.stop(0);
    }
}
