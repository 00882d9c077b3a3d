package com.syvitia.android.ad.view;

import android.os.Bundle;

/**
 * The host activity's lifecycle, forwarded to an ad view.
 */
public interface LifeListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
