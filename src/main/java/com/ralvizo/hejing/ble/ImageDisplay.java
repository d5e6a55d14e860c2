/*
 * Sets an avatar into an image view through the shared Universal Image Loader with rounded
 * corners, falling back to a bundled picture when there is no URL.
 */
package com.ralvizo.hejing.ble;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ralvizo.hejing.R;

/**
 * Shows an avatar URL in an image view with rounded corners; an empty URL shows the default
 * picture.
 */
public class ImageDisplay {
    /**
     * Created eagerly when the class loads; every caller shares this one object, which holds no
     * state.
     */
    private static final ImageDisplay instance = new ImageDisplay();

    public static ImageDisplay getInstance() {
        return instance;
    }

    public void display(String url, ImageView view, int cornerRadius) {
        // A null or empty URL skips the loader entirely, so no request or cache lookup happens.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.mipmap.bottom_btn_me);
            return;
        }
        // Built on each call because the corner radius comes from the caller; the same default
        // picture stands in while loading and after a failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bottom_btn_me)
                .showImageOnFail(R.mipmap.bottom_btn_me)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
