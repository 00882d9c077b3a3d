// A stand-in for Sketch's DisplayOptions (me.panpf.sketch), which no Maven registry serves.
package me.panpf.sketch.request;

public class DisplayOptions {
    private boolean decodeGifImage;

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

}
