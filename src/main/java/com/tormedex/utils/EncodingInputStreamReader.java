/*
 * Wraps a byte stream in a Reader whose charset is chosen on the first read. reader() buffers up
 * to 8192 bytes, inspects them, rewinds, skips any byte-order mark and builds an InputStreamReader
 * that every later read goes to. ready() and close() act on the raw stream until then.
 */
package com.tormedex.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * A reader that finds the text's encoding: a byte-order mark, else UTF-8 or GBK when the text is
 * valid in it, else the given charset. It looks at the stream only on the first read, so the
 * stream's available() still counts every byte until then.
 */
public class EncodingInputStreamReader extends Reader {
    /**
     * Also the buffer size and the mark limit, so reset() still works after a full probe.
     */
    private static final int PROBE = 8192;
    private final InputStream in;
    private final String defaultCharset;
    private Reader reader;

    public EncodingInputStreamReader(InputStream in, String defaultCharset) {
        this.in = in;
        this.defaultCharset = defaultCharset;
    }

    private Reader reader() throws IOException {
        if (reader == null) {
            BufferedInputStream bin = new BufferedInputStream(in, PROBE);
            bin.mark(PROBE);
            byte[] probe = new byte[PROBE];
            int n = 0;
            // Loops because one read may return fewer bytes than asked for. If n ends below PROBE,
            // the probe holds the whole stream.
            for (int r; n < PROBE && (r = bin.read(probe, n, PROBE - n)) > 0; ) {
                n += r;
            }
            // Rewinds to the first byte so the chosen decoder reads the text from its start.
            bin.reset();
            String charset = defaultCharset;
            int bom = 0;
            if (n >= 3 && (probe[0] & 0xff) == 0xEF && (probe[1] & 0xff) == 0xBB && (probe[2] & 0xff) == 0xBF) {
                charset = "UTF-8";
                bom = 3;
            } else if (n >= 2 && (probe[0] & 0xff) == 0xFF && (probe[1] & 0xff) == 0xFE) {
                charset = "UTF-16LE";
                bom = 2;
            } else if (n >= 2 && (probe[0] & 0xff) == 0xFE && (probe[1] & 0xff) == 0xFF) {
                charset = "UTF-16BE";
                bom = 2;
            } else if (!isAscii(probe, n)) {
                // The last argument is true only when the probe is the whole stream; then a
                // trailing incomplete sequence makes the test fail.
                if (decodes("UTF-8", probe, n, n < PROBE)) {
                    charset = "UTF-8";
                } else if (decodes("GBK", probe, n, n < PROBE)) {
                    charset = "GBK";
                }
            }
            // Skips the 3-byte UTF-8 or 2-byte UTF-16 mark so it is not read as a character; bom
            // stays 0 otherwise.
            bin.skip(bom);
            reader = new InputStreamReader(bin, charset);
        }
        return reader;
    }

    private static boolean isAscii(byte[] bytes, int n) {
        for (int i = 0; i < n; i++) {
            if (bytes[i] < 0) {
                return false;
            }
        }
        return true;
    }

    /** Whether the bytes are valid in the charset; a character cut at the probe's end counts. */
    private static boolean decodes(String charset, byte[] bytes, int n, boolean whole) {
        return !Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes, 0, n), CharBuffer.allocate(n), whole).isError();
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        return reader().read(buf, off, len);
    }

    @Override
    public boolean ready() throws IOException {
        // Before the first read, the raw stream answers, so detection is not triggered just to
        // report readiness.
        return reader == null ? in.available() > 0 : reader.ready();
    }

    @Override
    public void close() throws IOException {
        // Closing the InputStreamReader also closes the buffered stream and the wrapped stream
        // beneath it.
        if (reader != null) {
            reader.close();
        } else {
            in.close();
        }
    }
}
