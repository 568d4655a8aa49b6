/*
 * One Runnable performs one of five small tasks, chosen by an integer kind fixed at construction.
 * Each task works on the target object, cast to the type its kind expects. The tasks trigger
 * load-more on a capture helper, hide a paint screen's loading views, show a toast message, report
 * a finished video job, or run a report step. Any kind other than 0 to 3 runs the report step.
 */
package app.ui.click;

import android.view.View;
import android.widget.Toast;

import com.qb.camera.module.compose.ui.HairPaintActivity;
import com.qb.effect.base.BaseGLActivity;
import com.qb.report.ReportHelper;
import com.shuyu.lpxja.R;

import app.login.DevLog;

import device.identifier.IdentifierHelper;

import toast.ToastUtils;

import video.VideoTask;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import kotlin.jvm.internal.Ref;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        // The kind selects which of the tasks this runnable performs
        switch (this.kind) {
            case 0:
                CaptureHelper helper = (CaptureHelper) this.target;
                IdentifierHelper.checkParameterNotNull(helper, "this$0");
                OnLoadMoreListener callback = helper.callback;
                // A missing callback makes the run do nothing.
                if (callback == null) {
                    return;
                }
                callback.onLoadMore();
                return;
            case 1:
                HairPaintActivity hairPaintActivity = (HairPaintActivity) this.target;
                IdentifierHelper.checkParameterNotNull(hairPaintActivity, "this$0");
                // Hiding the loading views is skipped once the activity is finishing.
                if (hairPaintActivity.isFinishing()) {
                    return;
                }
                hairPaintActivity.getBinding().loadingView.setVisibility(View.GONE);
                hairPaintActivity.getBinding().loadingHint.setVisibility(View.GONE);
                return;
            case 2:
                // The target is a reference holder whose element is read only when the task runs,
                // so the message assigned by then is shown.
                Ref.ObjectRef message = (Ref.ObjectRef) this.target;
                IdentifierHelper.checkParameterNotNull(message, "$message");
                ToastUtils.show((CharSequence) message.element);
                return;
            case 3:
                VideoTask task = (VideoTask) this.target;
                BaseGLActivity baseGLActivity = task.activity;
                // Success is announced only when an output file exists, but the activity is
                // finished in either case.
                if (baseGLActivity.outputInfo != null) {
                    Toast.makeText(baseGLActivity.activityContext, task.activity.getString(R.string.video_process_ok) + task.activity.outputInfo.getPath(), Toast.LENGTH_SHORT).show();
                    DevLog.logDebug(task.activity.getString(R.string.video_process_ok) + task.activity.outputInfo.getPath());
                }
                task.activity.finish();
                return;
            default:
                ReportHelper.process((ReportHelper) this.target);
                return;
        }
    }

    public RunnableTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
