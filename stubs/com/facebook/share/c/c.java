// Stand-in for the Facebook SDK's share dialog (shrunk name share.c.c): showing starts the
// share activity with the content's photos or URI.
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.internal.e;
import com.facebook.share.b.v;
import com.facebook.share.b.w;
import com.facebook.share.b.z;

import java.util.ArrayList;

/**
 * Any content other than photo or URI-media content starts the share activity carrying only the
 * mode name.
 */
public final class c {
    private final Activity activity;

    public c(Activity activity) {
        this.activity = activity;
    }

    public void a(Object content, c_2 mode) {
        Intent intent = new Intent("com.facebook.share.SHARE").putExtra("mode", mode.name());
        if (content instanceof w) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (v photo : ((w) content).a) {
                photos.add(photo.a);
            }
            intent.putParcelableArrayListExtra("photos", photos);
        } else if (content instanceof z) {
            intent.putExtra("uri", ((z) content).a.a);
        }
        activity.startActivityForResult(intent, e.b.Share.a());
    }

    public enum c_2 {
        AUTOMATIC
    }
}
