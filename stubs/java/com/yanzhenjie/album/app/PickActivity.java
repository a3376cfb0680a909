// Stand-in for the album picker's screen (album 2.1.3 needs the old support libraries, not
// served): asks the system picker for images (and videos), copies each pick into the cache
// directory so it has a file path, and hands the files to the waiting request.
package com.yanzhenjie.album.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.MultipleWrapper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Finds its request through the static sRequest that MultipleWrapper.start sets, so a second start
 * replaces the waiting request; unlike the library's own gallery, a file that fails to copy is
 * dropped silently, and a cancelled picker reaches deliver as an empty list, which deliver reports
 * as cancel.
 */
public class PickActivity extends Activity {
    public static final String KEY_VIDEO = "album_with_video";
    public static MultipleWrapper sRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (getIntent().getBooleanExtra(KEY_VIDEO, false)) {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            else if (data.getData() != null) uris.add(data.getData());
        }
        ArrayList<AlbumFile> files = new ArrayList<>();
        File dir = new File(getCacheDir(), "album");
        dir.mkdirs();
        for (Uri uri : uris) {
            File file = new File(dir, System.currentTimeMillis() + "_" + files.size() + "_" + uri.getLastPathSegment().replaceAll("[^\\w.-]", "_"));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                files.add(new AlbumFile(file.getPath()));
            } catch (Exception ignored) {
            }
        }
        MultipleWrapper request = sRequest;
        sRequest = null;
        finish();
        if (request != null) request.deliver(files);
    }
}
