/*
 * One Runnable that carries three unrelated deferred actions, chosen by kind. receiver, firstArg
 * and secondArg are cast to different types for each kind. Kind 0 moves a BeautyAndStickerActivity
 * to a sticker tab and item. Kind 1 shows a platform error and marks a material as processed.
 * Every other kind reports a failure to a ResultCallback. The arguments must match the kind, or
 * the casts in run throw ClassCastException.
 */
package effect.ui.task;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sticker.StickerItem;

import com.qb.effect.adapter.FragmentVPAdapter;
import com.qb.effect.fragment.NoAnimationViewPager;
import com.qb.effect.fragment.TabBoardFragment;
import com.qb.effect.resource.Material;
import com.qb.effect.ui.BeautyAndStickerActivity;
import com.qb.effect.ui.StickerFragment;
import com.qb.effect.ui.StickerSelectListener;

import device.identifier.IdentifierHelper;

import toast.ToastUtils;

import platform.PlatformError;

import java.util.List;
import java.util.Objects;

import network.ResultCallback;
import network.CallAdapter.DispatchingCall.ResultCallbackImpl;

/**
 * 按 kind 执行对应的延迟任务
 *
 */
public final class ActivityActionRunnable implements Runnable{

    /**
     * The type of each of these three fields depends on kind; see the casts in run.
     */
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * 0 selects a sticker, 1 reports a material error, and any other value delivers a callback
     * failure.
     */
    public final int kind;

    public ActivityActionRunnable(Object receiver, Object firstArg, Object secondArg, int kind) {
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.kind = kind;
    }



    @Override
    public void run() {
        switch (kind){
            case 0:{
                BeautyAndStickerActivity activity= (BeautyAndStickerActivity) receiver;
                String categoryIndex= (String) firstArg;
                String itemIndex= (String) secondArg;
                // A null here throws NullPointerException with a trace trimmed to start at run.
                IdentifierHelper.checkParameterNotNull(activity, "this$0");
                IdentifierHelper.checkParameterNotNull(categoryIndex, "$categoryIndex");
                IdentifierHelper.checkParameterNotNull(itemIndex, "$itemIndex");
                TabBoardFragment tabBoard = activity.tabBoardFragment;
                if (tabBoard != null) {
                    // Both index strings must be decimal integers, or Integer.parseInt throws
                    // NumberFormatException; categoryIndex chooses the pager page.
                    int tabIndex = Integer.parseInt(categoryIndex);
                    NoAnimationViewPager viewPager = tabBoard.viewPager;
                    if (viewPager != null) {
                        viewPager.setCurrentItem(tabIndex);
                    }
                }
                if (tabBoard != null) {
                    int pos = Integer.parseInt(itemIndex);
                    FragmentVPAdapter pagerAdapter = tabBoard.pagerAdapter;
                    Fragment currentFragment = pagerAdapter == null ? null : pagerAdapter.getCurrentFragment();
                    // Item selection happens only when the adapter's current fragment is a
                    // StickerFragment; any other page type is left alone.
                    if (currentFragment instanceof StickerFragment) {
                        StickerFragment stickerFragment = (StickerFragment) currentFragment;
                        RecyclerView.Adapter adapter = stickerFragment.adapter;
                        if (adapter != null) {
                            int position = stickerFragment.selectedPosition;
                            // Acts only when the selection changes. For example, with
                            // selectedPosition 2 and pos 5, rows 2 and 5 are redrawn, the list
                            // scrolls so row 5 is at the top, and the listener gets item 5.
                            if (position != pos) {
                                stickerFragment.selectedPosition = pos;
                                adapter.notifyItemChanged(position);
                                RecyclerView.Adapter adapter2 = stickerFragment.adapter;
                                int i = stickerFragment.selectedPosition;
                                adapter2.notifyItemChanged(i);
                                RecyclerView recyclerView = stickerFragment.recyclerView;
                                if (recyclerView != null) {
                                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                    // The list must have a layout manager and it must be a
                                    // LinearLayoutManager, or this step throws.
                                    Objects.requireNonNull(layoutManager);
                                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                                }
                                List<StickerItem> data = stickerFragment.stickers;
                                // The non-empty check does not bound pos; get(pos) still requires
                                // pos to be less than the list size.
                                if (data != null && data.size() > 0) {
                                    StickerFragment.OnStickerSelectListener selectListener = stickerFragment.onStickerSelectListener;
                                    if (selectListener != null) {
                                        StickerItem item = stickerFragment.stickers.get(pos);
                                        // The cast assumes the listener is a
                                        // StickerSelectListener, which passes the item to its
                                        // host's sticker controller along with its own category.
                                        StickerSelectListener stickerSelectListener = (StickerSelectListener) selectListener;
                                        stickerSelectListener.host.stickerController.onStickerSelected(item, stickerSelectListener.category, pos);
                                    }
                                }
                            }
                        }
                    }
                }
            }
                break;

            case 1:{
                PlatformError platformError = (PlatformError) firstArg;
                BeautyAndStickerActivity activity = (BeautyAndStickerActivity) receiver;
                Material material = (Material) secondArg;

                IdentifierHelper.checkParameterNotNull(platformError, "$platformError");
                IdentifierHelper.checkParameterNotNull(activity, "this$0");
                IdentifierHelper.checkParameterNotNull(material, "$material");
                // The toast text is the enum constant's name. The material is marked processed
                // after the toast.
                ToastUtils.show(platformError.name());
                BeautyAndStickerActivity.onMaterialProcessed(activity, material);
            }
            break;

            default:{
                // Any kind other than 0 or 1 comes here, and so expects a ResultCallbackImpl, a
                // ResultCallback and a Throwable.
                ResultCallbackImpl impl = (ResultCallbackImpl) receiver;
                ResultCallback callback=(ResultCallback) firstArg;
                callback.onFailure(impl.this$0, (Throwable) secondArg);
            }
        }
    }

    /**
     * Builds a kind-1 task. The parameter order does not follow the field order: the error goes
     * into firstArg and the activity into receiver.
     */
    public ActivityActionRunnable(PlatformError platformError, BeautyAndStickerActivity activity, Material material) {
        this.kind = 1;
        this.firstArg = platformError;
        this.receiver = activity;
        this.secondArg = material;
    }
}
