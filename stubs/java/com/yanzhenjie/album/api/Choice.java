// Stand-in for the album picker's choice step (album 2.1.3 needs the old support libraries, not
// served): only multiple choice is called.
package com.yanzhenjie.album.api;

import android.content.Context;

public class Choice {
    private final Context context;
    private final boolean withVideo;

    public Choice(Context context, boolean withVideo) {
        this.context = context;
        this.withVideo = withVideo;
    }

    public MultipleWrapper multipleChoice() {
        return new MultipleWrapper(context, withVideo);
    }
}
