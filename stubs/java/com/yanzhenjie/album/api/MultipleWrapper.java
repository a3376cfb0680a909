// Stand-in for the album picker's multiple-choice request (album 2.1.3 needs the old support
// libraries, not served): start() opens PickActivity, which lets the system picker choose the
// files and hands them back as AlbumFiles.
package com.yanzhenjie.album.api;

import android.content.Context;
import android.content.Intent;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.PickActivity;
import java.util.ArrayList;

public class MultipleWrapper {
    private final Context context;
    private final boolean withVideo;
    private int count = Integer.MAX_VALUE;
    private Action<ArrayList<AlbumFile>> result;
    private Action<String> cancel;

    MultipleWrapper(Context context, boolean withVideo) {
        this.context = context;
        this.withVideo = withVideo;
    }

    public MultipleWrapper selectCount(int count) {
        this.count = count;
        return this;
    }

    public MultipleWrapper onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public MultipleWrapper onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    public void start() {
        PickActivity.sRequest = this;
        Intent intent = new Intent(context, PickActivity.class).putExtra(PickActivity.KEY_VIDEO, withVideo);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** PickActivity's answer: the picked files (at most selectCount), or cancel when none */
    public void deliver(ArrayList<AlbumFile> files) {
        if (files.isEmpty()) {
            if (cancel != null) cancel.onAction("cancel");
            return;
        }
        while (files.size() > count) files.remove(files.size() - 1);
        if (result != null) result.onAction(files);
    }
}
