/*
 * Stand-in for AndroidX's file provider: getUriForFile builds a content:// Uri from the
 * authority and the file's absolute path.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike AndroidX, no configured path roots are checked or mapped.
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .path(file.getAbsolutePath())
                .build();
    }
}
