package com.vs.browser.core.impl.tab;

import java.nio.ByteBuffer;

/**
 * What is kept of a tab between runs.
 */
public class TabState {

    /** The page state, or null when the page had none. */
    public SerializedState serializedState;

    public String savedUrl;

    /**
     * -1 when no parent tab was recorded.
     */
    public int parentId = -1;

    /**
     * -1 until a time has been recorded.
     */
    public long lastActiveTime = -1;

    /**
     * Page state bytes with the version of their format.
     */
    public static class SerializedState {

        private final ByteBuffer buffer;

        /**
         * 0 until setVersion is called.
         */
        private int version;

        public SerializedState(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
