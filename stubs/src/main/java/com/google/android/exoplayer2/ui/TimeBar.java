// Stand-in for ExoPlayer 2.x UI: a seek bar showing position, buffered position and duration.
package com.google.android.exoplayer2.ui;

public interface TimeBar {

    void addListener(OnScrubListener listener);

    void removeListener(OnScrubListener listener);

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    void setDuration(long duration);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
