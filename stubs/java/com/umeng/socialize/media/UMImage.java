// Stand-in for the Umeng share SDK (not served): a picture file to share.
package com.umeng.socialize.media;

import android.content.Context;
import java.io.File;

public final class UMImage {
    public final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }
}
