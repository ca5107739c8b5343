package com.bravano.vvportal.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

    /**
     * Closes the stream if there is one; a failure to close is printed, not thrown, since the
     * callers close in finally blocks after their work is done.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
