// Stand-in for com.yanzhenjie.album.AlbumLoader (album 2.1.3 needs the old support libraries, not
// served): loads a picked media file, or an image URL, into an ImageView.
package com.yanzhenjie.album;

import android.widget.ImageView;

public interface AlbumLoader {
    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}
