/*
 * One click listener dispatches, by an integer kind fixed at construction, to one of several
 * actions on its target object. The actions are a capture helper action, a camera view click, a
 * base activity click, back navigation in two activities, an image layout reset, an order screen
 * tab switch, and an update dialog's install-or-download flow. Each branch casts the target
 * without checking, so the target must have the type its kind expects, or the cast throws
 * ClassCastException. Any kind other than 0 to 6 falls to the update branch.
 */
package app.ui.click;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.luck.lib.camerax.CustomCameraView;
import com.qb.camera.App;
import com.qb.camera.module.base.BaseActivity;
import com.qb.camera.module.compose.ui.HairPaintActivity;
import com.qb.camera.module.compose.ui.LzpxfPictureActivity;
import com.qb.camera.module.compose.ui.OperateImageLayout;
import com.qb.camera.module.order.OrderManageActivity;
import com.qb.camera.module.upgrade.NotificationService;
import com.shuyu.lpxja.R;
import com.umeng.analytics.MobclickAgent;

import app.login.DevLog;

import device.identifier.IdentifierHelper;

import state.AppState;

import kotlin.Unit;

import dialog.UpdateDialogManager;

import bean.UpdateInfo;

import kotlin.jvm.functions.Function0;

import java.io.File;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The kind selects which of the click actions this listener performs
        switch (this.kind) {
            case 0:
                CaptureHelper helper = (CaptureHelper) this.target;
                IdentifierHelper.checkParameterNotNull(helper, "this$0");
                // Only states 3 and 1 run the action; any other state makes the click do nothing.
                if (helper.state == 3) {
                    helper.performAction();
                    return;
                } else if (helper.state == 1) {
                    helper.performAction();
                    return;
                } else {
                    return;
                }
            case 1:
                CustomCameraView.f((CustomCameraView) this.target, view);
                return;
            case 2:
                BaseActivity.onViewClicked((BaseActivity) this.target, view);
                return;
            case 3:
                HairPaintActivity hairPaintActivity = (HairPaintActivity) this.target;
                IdentifierHelper.checkParameterNotNull(hairPaintActivity, "this$0");
                hairPaintActivity.onBackPressed();
                return;
            case 4:
                LzpxfPictureActivity pictureActivity = (LzpxfPictureActivity) this.target;
                IdentifierHelper.checkParameterNotNull(pictureActivity, "this$0");
                pictureActivity.onBackPressed();
                return;
            case 5:
                OperateImageLayout layout = (OperateImageLayout) this.target;
                IdentifierHelper.checkParameterNotNull(layout, "this$0");
                // The layout is reset first and the optional listener is told afterwards; a null
                // listener simply ends the click.
                layout.reset();
                Function0<Unit> listener = layout.onResetListener;
                if (listener == null) {
                    return;
                }
                listener.invoke();
                return;
            case 6:
                OrderManageActivity orderActivity = (OrderManageActivity) this.target;
                IdentifierHelper.checkParameterNotNull(orderActivity, "this$0");
                // A click while tab 1 is already current does nothing, so the event is not sent
                // again and the pager is not moved.
                if (orderActivity.currentTab != 1) {
                    // The analytics event is sent only after privacy consent and when the app key
                    // string is not empty.
                    if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))) {
                        MobclickAgent.onEvent(App.instance, "order_renew_click");
                        DevLog.logError("um eventId：order_renew_click");
                    }
                    // The new index is stored before updateTabs and the pager move so both read
                    // it; the false argument to setCurrentItem skips the scroll animation.
                    orderActivity.currentTab = 1;
                    orderActivity.updateTabs(false);
                    orderActivity.getBinding().viewPager.setCurrentItem(orderActivity.currentTab, false);
                    return;
                }
                return;
            default:
                UpdateDialogManager manager = (UpdateDialogManager) this.target;
                IdentifierHelper.checkParameterNotNull(manager, "this$0");
                // The dialog is dismissed before the code chooses between installing and
                // downloading.
                Dialog dialog = manager.dialog;
                IdentifierHelper.requireNonNull(dialog);
                dialog.dismiss();
                UpdateInfo updateInfo = AppState.updateInfo;
                // The forced-upgrade flag comes from the shared update info, and a missing update
                // info gives null here.
                Boolean forced = updateInfo == null ? null : updateInfo.isForcedUpgrade();
                IdentifierHelper.requireNonNull(forced);
                File externalFilesDir = App.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                String path = externalFilesDir == null ? null : externalFilesDir.getPath();
                // The APK is named after the version of the update
                String fileName = (updateInfo == null ? null : updateInfo.getVersion()) + ".apk";
                // The file lives in the app's external Downloads directory; for a version of 2.1
                // it is 2.1.apk. If that directory is unavailable, path is null and the File
                // resolves from the name alone.
                File file = new File(path, fileName);
                SharedPreferences sharedPreferences = manager.preferences;
                // The completion flag is read under a key taken from a string resource and
                // defaults to false, so an unset flag leads to a new download.
                Boolean completeFlag = sharedPreferences == null ? null : Boolean.valueOf(sharedPreferences.getBoolean(UpdateDialogManager.context.getResources().getString(R.string.download_complete_flag), false));
                IdentifierHelper.requireNonNull(completeFlag);
                boolean downloadComplete = completeFlag.booleanValue();
                Log.i("", "是否下载完整：" + downloadComplete + " 文件是否存在：" + file.exists());
                // A complete download is installed, otherwise the download service is started
                if (file.exists() && downloadComplete) {
                    // Newer systems open the APK for viewing, older ones install it directly
                    Intent intent = new Intent(Build.VERSION.SDK_INT > Build.VERSION_CODES.N ? "android.intent.action.VIEW" : "android.intent.action.INSTALL_PACKAGE");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context context = UpdateDialogManager.context;
                    IdentifierHelper.requireNonNull(context);
                    // The file is shared through a FileProvider whose authority is the package
                    // name plus .fileprovider, and the read grant lets the installer open the URI.
                    Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    // For a forced upgrade the process exits right after the installer is
                    // launched, so the old version does not stay in use.
                    if (forced) {
                        System.exit(0);
                        return;
                    }
                    return;
                }
                // Reached when the file is missing or the completion flag is false; the
                // notification service is started to fetch the update.
                Intent intent = new Intent(UpdateDialogManager.context, NotificationService.class);
                Context context = UpdateDialogManager.context;
                IdentifierHelper.requireNonNull(context);
                context.startService(intent);
                return;
        }
    }

    /**
     * The arguments come as target, then kind, and the kind is not validated here.
     */
    public ClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
