// Stand-in for com.yanzhenjie.album.AlbumFile (album 2.1.3 needs the old support libraries, not
// served): one picked media file.
package com.yanzhenjie.album;

public class AlbumFile {
    private String path;

    public AlbumFile() {
    }

    public AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
