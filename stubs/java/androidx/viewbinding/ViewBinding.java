// Stand-in for androidx.databinding:viewbinding (not served by the registry): the interface every
// generated *Binding class implements.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
