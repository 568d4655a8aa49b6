package app.ui.click;

import android.os.Handler;
import android.os.Looper;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/** A list's load-more footer: state 1 all loaded, 2 loading, 3 failed; a tap on it asks for more. */
public final class CaptureHelper {
    public int state;
    public OnLoadMoreListener callback;

    public void performAction() {
        state = 2;
        new Handler(Looper.getMainLooper()).post(new RunnableTask(this, 0));
    }
}
