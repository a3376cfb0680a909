// Stand-in for com.yanzhenjie.album.Album (album 2.1.3 needs the old support libraries, not
// served): keeps the picker's process-wide settings.
package com.yanzhenjie.album;

public final class Album {
    private static AlbumConfig albumConfig;

    public static void initialize(AlbumConfig config) {
        albumConfig = config;
    }

    public static AlbumConfig getAlbumConfig() {
        return albumConfig;
    }
}
