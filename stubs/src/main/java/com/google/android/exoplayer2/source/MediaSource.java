// A stand-in for ExoPlayer 2.11 MediaSource: what a player plays, here the media's uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
