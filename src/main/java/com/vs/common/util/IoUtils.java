package com.vs.common.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtils {

    /**
     * Closes the stream, ignoring null and any error while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Runtime exceptions from close() are dropped as well as IOException.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
