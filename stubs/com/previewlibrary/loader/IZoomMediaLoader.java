// Stand-in for the unserved com.previewlibrary image preview: the app's image loader.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
