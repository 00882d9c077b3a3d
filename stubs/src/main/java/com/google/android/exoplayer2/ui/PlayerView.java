// A stand-in for ExoPlayer 2.11 PlayerView: shows the player's video on a TextureView (the
// controls of the real view are not drawn).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final TextureView textureView;
    private Player player;
    private Surface surface;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) player).setVideoSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) player).setVideoSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Only a SimpleExoPlayer gets the surface in this stub, whereas ExoPlayer's view attaches to
     * any player's video component.
     */
    public void setPlayer(Player player) {
        if (this.player instanceof SimpleExoPlayer && this.player != player) {
            ((SimpleExoPlayer) this.player).setVideoSurface(null);
        }
        this.player = player;
        if (player instanceof SimpleExoPlayer && surface != null) {
            ((SimpleExoPlayer) player).setVideoSurface(surface);
        }
    }

    public void setUseController(boolean useController) {
        // Only stored, because this stub draws no controls, whereas ExoPlayer's PlayerView shows
        // or hides its PlayerControlView by this flag.
        this.useController = useController;
    }

}
