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
import com.qb.camera.databinding.ActivityOrderManageBinding;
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
                int defaultIndex = HairPaintActivity.defaultIndex;
                IdentifierHelper.checkParameterNotNull(hairPaintActivity, "this$0");
                hairPaintActivity.onBackPressed();
                return;
            case 4:
                LzpxfPictureActivity pictureActivity = (LzpxfPictureActivity) this.target;
                int initialState = LzpxfPictureActivity.initialState;
                IdentifierHelper.checkParameterNotNull(pictureActivity, "this$0");
                pictureActivity.onBackPressed();
                return;
            case 5:
                OperateImageLayout layout = (OperateImageLayout) this.target;
                int initialMode = OperateImageLayout.initialMode;
                IdentifierHelper.checkParameterNotNull(layout, "this$0");
                layout.reset();
                Function0<Unit> listener = layout.onResetListener;
                if (listener == null) {
                    return;
                }
                listener.invoke();
                return;
            case 6:
                OrderManageActivity orderActivity = (OrderManageActivity) this.target;
                int defaultTab = OrderManageActivity.defaultTab;
                IdentifierHelper.checkParameterNotNull(orderActivity, "this$0");
                if (orderActivity.currentTab != 1) {
                    if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))) {
                        MobclickAgent.onEvent(App.instance, "order_renew_click");
                        DevLog devLog = DevLog.instance;
                        DevLog.logError("um eventId：order_renew_click");
                    }
                    orderActivity.currentTab = 1;
                    orderActivity.updateTabs(false);
                    ((ActivityOrderManageBinding) orderActivity.getBinding()).viewPager.setCurrentItem(orderActivity.currentTab, false);
                    return;
                }
                return;
            default:
                UpdateDialogManager manager = (UpdateDialogManager) this.target;
                IdentifierHelper.checkParameterNotNull(manager, "this$0");
                Dialog dialog = manager.dialog;
                IdentifierHelper.requireNonNull(dialog);
                dialog.dismiss();
                UpdateInfo updateInfo = AppState.updateInfo;
                Boolean forced = updateInfo == null ? null : updateInfo.isForcedUpgrade();
                IdentifierHelper.requireNonNull(forced);
                forced.booleanValue();
                File externalFilesDir = App.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                String path = externalFilesDir == null ? null : externalFilesDir.getPath();
                // The APK is named after the version of the update
                StringBuilder builder = new StringBuilder();
                UpdateInfo updateInfo2 = AppState.updateInfo;
                String fileName = builder.append(updateInfo2 == null ? null : updateInfo2.getVersion()).append(".apk").toString();
                File file = new File(path, fileName);
                SharedPreferences sharedPreferences = manager.preferences;
                Boolean completeFlag = sharedPreferences == null ? null : Boolean.valueOf(sharedPreferences.getBoolean(UpdateDialogManager.context.getResources().getString(R.string.download_complete_flag), false));
                IdentifierHelper.requireNonNull(completeFlag);
                boolean booleanValue = completeFlag.booleanValue();
                Log.i("", "是否下载完整：" + booleanValue + " 文件是否存在：" + file.exists());
                // A complete download is installed, otherwise the download service is started
                if (file.exists() && booleanValue) {
                    if (Build.VERSION.SDK_INT > 24) {
                        String absolutePath = file.getAbsolutePath();
                        IdentifierHelper.requireNonNullFormatted(absolutePath, "file.absolutePath");
                        File file2 = new File(absolutePath);
                        if (file2.exists()) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setFlags(268435456);
                            Context context = UpdateDialogManager.context;
                            IdentifierHelper.requireNonNull(context);
                            Uri uriForFile = FileProvider.getUriForFile(context, UpdateDialogManager.context.getPackageName() + ".fileprovider", file2);
                            intent.addFlags(1);
                            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                            Context context2 = UpdateDialogManager.context;
                            IdentifierHelper.requireNonNull(context2);
                            context2.startActivity(intent);
                        }
                    } else {
                        String absolutePath2 = file.getAbsolutePath();
                        IdentifierHelper.requireNonNullFormatted(absolutePath2, "file.absolutePath");
                        File file3 = new File(absolutePath2);
                        if (file3.exists()) {
                            Intent intent2 = new Intent("android.intent.action.INSTALL_PACKAGE");
                            intent2.setFlags(268435456);
                            Context context3 = UpdateDialogManager.context;
                            IdentifierHelper.requireNonNull(context3);
                            Uri uriForFile2 = FileProvider.getUriForFile(context3, UpdateDialogManager.context.getPackageName() + ".fileprovider", file3);
                            intent2.addFlags(1);
                            intent2.setDataAndType(uriForFile2, "application/vnd.android.package-archive");
                            Context context4 = UpdateDialogManager.context;
                            IdentifierHelper.requireNonNull(context4);
                            context4.startActivity(intent2);
                        }
                    }
                    UpdateInfo updateInfo3 = AppState.updateInfo;
                    Boolean forcedAfterInstall = updateInfo3 != null ? updateInfo3.isForcedUpgrade() : null;
                    IdentifierHelper.requireNonNull(forcedAfterInstall);
                    if (forcedAfterInstall.booleanValue()) {
                        System.exit(0);
                        return;
                    }
                    return;
                }
                Intent intent3 = new Intent(UpdateDialogManager.context, NotificationService.class);
                Context context5 = UpdateDialogManager.context;
                IdentifierHelper.requireNonNull(context5);
                context5.startService(intent3);
                return;
        }
    }

    public ClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
