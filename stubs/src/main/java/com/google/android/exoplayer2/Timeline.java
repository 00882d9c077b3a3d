// A stand-in for ExoPlayer 2.11 Timeline: this player plays one item, so its timeline is empty
// until the item is prepared and then holds one window (the item) with its duration.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException("empty timeline");
        }
    };

    /** One playable item of the timeline. */
    public static final class Window {
        /** The item's manifest, null for plain media. */
        public Object manifest;
        /** In microseconds, C.TIME_UNSET while not known. */
        public long durationUs = C.TIME_UNSET;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    public abstract int getWindowCount();

    /** Fills window with the data of window windowIndex and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
