// Stand-in for com.yanzhenjie.album.Album (album 2.1.3 needs the old support libraries, not
// served): keeps the picker's process-wide settings and opens the picker (image / album).
package com.yanzhenjie.album;

public final class Album {
    private static AlbumConfig albumConfig;

    public static void initialize(AlbumConfig config) {
        albumConfig = config;
    }

    /** picker for images */
    public static com.yanzhenjie.album.api.Choice image(android.content.Context context) {
        return new com.yanzhenjie.album.api.Choice(context, false);
    }

    /** picker for images and videos */
    public static com.yanzhenjie.album.api.Choice album(android.content.Context context) {
        return new com.yanzhenjie.album.api.Choice(context, true);
    }

    public static AlbumConfig getAlbumConfig() {
        return albumConfig;
    }
}
