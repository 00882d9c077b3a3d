package com.syvitia.android.ad.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the rewarded ad's carousel images: each is an ad media item whose url is relative to the
 * ad domain (absolute urls are taken as they are).
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        String url;
        if (path instanceof GetAdListItemImageItem) {
            url = ((GetAdListItemImageItem) path).getUrl();
        } else {
            url = path == null ? null : path.toString();
        }
        if (url != null && !url.startsWith("http")) {
            url = Contrl.getAdDomain(context) + url;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
