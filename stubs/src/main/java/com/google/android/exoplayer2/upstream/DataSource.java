// A stand-in for ExoPlayer 2.11 DataSource: where media bytes come from (the platform player
// reads them itself here).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
