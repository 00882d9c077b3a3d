package com.syvitia.android.ad.mode;

/**
 * How the app dresses a splash ad: the logo shown under it and the background colour.
 */
public class SplashTheme {

    private int logoResId;
    private int backgroundColor;

    public SplashTheme(int logoResId, int backgroundColor) {
        this.logoResId = logoResId;
        this.backgroundColor = backgroundColor;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
