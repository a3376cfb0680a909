// Stand-in for com.yanzhenjie.album.AlbumConfig (album 2.1.3 needs the old support libraries, not
// served): the picker's settings, the loader that shows pictures and the locale of its screens.
package com.yanzhenjie.album;

import android.content.Context;

import java.util.Locale;

public class AlbumConfig {
    private final AlbumLoader albumLoader;
    private final Locale locale;

    private AlbumConfig(Builder builder) {
        albumLoader = builder.albumLoader;
        locale = builder.locale;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public AlbumLoader getAlbumLoader() {
        return albumLoader;
    }

    public Locale getLocale() {
        return locale;
    }

    public static class Builder {
        private AlbumLoader albumLoader;
        private Locale locale = Locale.getDefault();

        public Builder setAlbumLoader(AlbumLoader loader) {
            albumLoader = loader;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }
    }
}
