/*
 * Shows a picked photo or a demo image, lets the user apply generated effects to it, and saves the
 * current result to the album. Intent extras fill imagePath or demoEntity, and startGenerate hands
 * that image to the presenter. The presenter answers through onImageUrlReceived and
 * onImageGenerated, which fill imageHistory and urlMap and load the result into previewBitmap
 * through loadImage. The feature config comes from the cached JSON or the network after a version
 * check. onConfigLoaded turns it into stacked FeatureSelectView panels, whose taps go through
 * ContentClickListener. canOperate is cleared when a feature request starts and set again by
 * showProgressComplete, which runs after each successful image load.
 */
package com.qb.camera.module.camera.ui

import state.AppState
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.collection.ArrayMap
import bean.ContentItem
import bean.DemoItem
import bean.FeatureConfig
import bean.FeatureItem
import result.ImageResult
import bean.ItemMeta
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.qb.camera.App
import com.qb.camera.databinding.ActivityEditPictureBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.camera.adapter.CategoryAdapter
import com.qb.camera.module.camera.adapter.ContentAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.qb.camera.widget.CenterLayoutManager
import com.qb.camera.widget.FeatureScrollListener
import com.qb.camera.widget.FeatureSelectView
import com.shuyu.lpxja.R
import com.zs.easy.imgcompress.EasyImgCompress
import config.ConfigCheckResult
import contract.EditPictureView
import event.ComposeDoneEvent
import event.FinishEvent
import r4.UserInfoEvent
import extensions.click
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import u4.ImageLoader
import listener.CompressCallback
import compose.ExitDialogListener
import listener.PreviewTouchListener
import listener.ProgressUpdateListener
import media.BitmapSaver
import mvp.ConfigCallback
import mvp.CounterCallback
import mvp.EditPicturePresenter
import mvp.UsageCallback
import network.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import repository.CameraConfigCallback
import selector.CategoryItemClickListener
import d0.AppDataStore
import toast.ToastUtils
import app.login.CompressPicListener
import app.login.DialogUtils
import app.login.GsonUtils
import app.login.ThinkingAnalytics
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * Implements the EditPictureView callbacks that the presenter calls. Its fields are shared state
 * that the inner ContentClickListener reads and writes directly.
 */
class EditPictureActivity : BaseActivity<ActivityEditPictureBinding, EditPicturePresenter>(),
    EditPictureView {
    /**
     * Moves the scan line down the loading preview with infinite repeats; it is cancelled in
     * showProgressComplete and onDestroy.
     */
    private var progressAnimator: ObjectAnimator? = null
    /**
     * Runs the overlay progress bar from 0 to 99 over 5 s. The bar reaches 100 only through
     * showProgressComplete.
     */
    private var fakeProgressAnimator: ObjectAnimator? = null
    /**
     * Last bitmap delivered by loadImage. savePicture stores it, and the single-edit branch writes
     * it to a JPEG before upload.
     */
    var previewBitmap: Bitmap? = null

    /**
     * Set only when the intent carries "demoEntity". When present, its imageUrl takes the place of
     * imagePath as the original, and feature taps simulate progress instead of calling the
     * presenter.
     */
    private var demoEntity: DemoItem? = null
    /**
     * Created on each demo-mode feature tap; onDestroy removes its pending callbacks.
     */
    private var mainHandler: Handler? = null
    /**
     * Copied from ContentClickListener.isSingle on the upload path. It selects the
     * cacheName/cacheKey branch of startGenerate and suppresses the loading dialog.
     */
    private var isSingleEdit = false
    /**
     * Set when a result arrives in single-edit mode and cleared when an animated panel is closed.
     * It decides whether a tap writes and compresses the preview again or only records usage.
     */
    private var hasResult = false
    /**
     * Value of the "from" extra, default 0. When it is 0 the VIP lock is never applied, and
     * analytics report a different making_path.
     */
    private var fromType = 0

    private var featureSelectView: FeatureSelectView? = null
    /**
     * Compressed path of the picked media; empty when only a demo image was passed.
     */
    private var imagePath = ""
    private var imageFileName = ""
    /**
     * URL sent with usage requests; non-single taps reset it to firstImageUrl.
     */
    private var resultUrl = ""
    /**
     * First non-empty URL ever received; later URLs never replace it.
     */
    private var firstImageUrl = ""
    /**
     * Cache from feature code to result URL, so tapping a feature again reuses its result. "yt"
     * holds the original image, and keys starting with "mhzp" are dropped when a panel closes.
     */
    private val urlMap = ArrayMap<String, String?>()

    /**
     * Stack of displayed image URLs. Index 0 is the original once any result exists, and a size
     * above 1 means there is an unsaved result. Undo pops the top entry.
     */
    var imageHistory = ArrayList<String>()
    /**
     * categoryCode selects the top-level config node, featureCode is the copy checked against
     * "mhzp", and currentCode is the code of the last tapped content item.
     */
    private var categoryCode = ""
    private var currentCode = ""
    private var featureCode = ""
    /**
     * False while a feature request is in flight. Content taps and saveBtn are ignored until
     * showProgressComplete sets it back to true.
     */
    private var canOperate = true

    /**
     * cacheName and cacheKey are the file name and key passed to generate in single-edit mode;
     * functionName and functionMaking feed analytics.
     */
    var cacheKey = ""
    private var cacheName = ""
    private var functionName = ""
    private var functionMaking = ""
    /**
     * Sends a usage request with resultUrl and the given code, after starting the overlay, but
     * only while the presenter has a view. When featureCode (not the code argument) is "mhzp" and
     * a non-VIP user is logged in, it also sends a counter request and bumps the local counter.
     */
    private fun recordUsage(code: String) {
        val params = ArrayMap<String, Any>()
        params["imageUrl"] = resultUrl
        params["code"] = code
        val usagePresenter = mPresenter
        if (usagePresenter.view != null) {
            usagePresenter.view?.startFakeProgress()
            usagePresenter.model.usage(params, UsageCallback(usagePresenter))
        }
        if ("mhzp" == featureCode) {
            val count = featureCode
            val userPermission = AppState.userEntity
            if (userPermission != null && !AppState.isVip()) {
                val counterPresenter = mPresenter
                if (counterPresenter.view != null) {
                    counterPresenter.model.counter(count, CounterCallback(counterPresenter))
                }
                // A missing entry counts as 0, so the first use stores 1. If the counter map is
                // null, nothing is read or written.
                val used = userPermission.counter?.get(count) ?: 0
                userPermission.counter?.put(count, used + 1)
            }
        }
    }

    override fun createPresenter(): EditPicturePresenter {
        return EditPicturePresenter()
    }

    /**
     * Does nothing without an attached view. With isFirst it always hits the network. Otherwise it
     * delivers the cached JSON straight to onConfigLoaded and falls back to the network only when
     * the cache is empty.
     */
    fun fetchConfig(isFirst: Boolean) {
        val configPresenter = mPresenter
        if (configPresenter.view == null) {
            return
        }
        configPresenter.view?.showLoading()

        if (isFirst) {
            configPresenter.config()
        } else {

            val cacheJson = AppDataStore.mmkv?.d("CAMERA_CONFIG_KEY") ?: ""
            if (!TextUtils.isEmpty(cacheJson)) {
                val config = GsonUtils.fromJson(cacheJson, (FeatureConfig::class.java))
                configPresenter.view?.onConfigLoaded(config)
                configPresenter.view?.hideLoading()
            } else {
                configPresenter.config()
            }
        }
    }

    /**
     * Normal mode uploads the picked file only when there is no demo and the path is non-empty, so
     * demo mode generates nothing here. Single-edit mode uploads the cached file instead.
     */
    fun startGenerate() {
        if (!isSingleEdit) {
            if (demoEntity == null && !TextUtils.isEmpty(imagePath)) {
                mPresenter.generate(this, imageFileName, imagePath)
            }
        } else {
            mPresenter.generate(this, cacheName, cacheKey)
        }
    }


    /**
     * A null message shows no toast.
     */
    override fun showToast(message: String?) {
        if (message != null) {
            ToastUtils.show(message)
        }
    }

    override fun showLoading() {
        binding.errorView.showLoading()
    }

    /**
     * Loading ends visually in onConfigLoaded through errorView.showContent or showEmpty, not
     * here.
     */
    override fun hideLoading() {}

    override fun showError() {
        binding.errorView.showError()
    }

    /**
     * In single-edit mode the dialog is skipped, and hideProgressDialog mirrors that check so the
     * show and hide calls stay paired.
     */
    override fun showProgressDialog() {
        if (!isSingleEdit) {
            showLoadingDialog()
        }
    }

    override fun hideProgressDialog() {
        if (!isSingleEdit) {
            hideLoadingDialog()
        }
    }

    /**
     * The GONE check means calls made while the overlay is already visible do not restart the
     * animators or reload the preview.
     */
    override fun startFakeProgress() {
        if (binding.blurView.visibility == View.GONE) {
            binding.blurView.visibility = View.VISIBLE
            binding.loadLl.visibility = View.VISIBLE
            val path = demoEntity?.imageUrl ?: imagePath
            ImageLoader.with(binding.loadIv.context).load(path).into(binding.loadIv)
            // The animation ends at 99 rather than 100, so completion is shown only by
            // showProgressComplete.
            fakeProgressAnimator = ObjectAnimator.ofInt(binding.loadProgressBar, "progress", 0, 99)
            fakeProgressAnimator?.apply {
                duration = 5000L
                interpolator = DecelerateInterpolator()
                addUpdateListener(
                    ProgressUpdateListener(
                        this@EditPictureActivity, 0
                    )
                )
                start()
            }
            // 扫描线在预览图上循环移动
            binding.loadIv.post {
                progressAnimator = ObjectAnimator.ofFloat(
                    binding.scanIv, "translationY", 0f, binding.loadIv.height.toFloat()
                )
                progressAnimator?.repeatCount = ValueAnimator.INFINITE
                progressAnimator?.start()
            }
        }
    }

    override fun onGenerateFinished() {
        showProgressComplete()
    }

    /**
     * 统一处理进度条100%完成动画与界面推后
     */
    private fun showProgressComplete() {
        // Every successful loadImage also calls this, so loading any image ends the overlay and
        // re-enables canOperate.
        binding.loadProgressBar.progress = 100
        binding.loadProgressTv.text =
            String.format(getString(R.string.present_text), "100")
        fakeProgressAnimator?.cancel()
        progressAnimator?.cancel()
        canOperate = true

        // The 800 ms delay keeps the full bar visible briefly before the overlay is hidden.
        Handler(Looper.getMainLooper()).postDelayed({
            binding.blurView.visibility = View.GONE
            binding.loadLl.visibility = View.GONE
        }, 800L)
    }

    /**
     * On the first result, the history is seeded with the original, giving [original, result] with
     * size 2, which enables undo and save. A null result is stored as an empty entry. The URL is
     * also cached under currentCode for reuse.
     */
    override fun onImageGenerated(result: ImageResult?) {
        if (imageHistory.isEmpty()) {
            imageHistory.add(
                demoEntity?.imageUrl ?: imagePath
            )
        }
        if (isSingleEdit) {
            hasResult = true
        }
        imageHistory.add(result?.imageUrl ?: "")
        urlMap[currentCode] = result?.imageUrl
        loadImage(result?.imageUrl)

        updateActionButtons()

        val curFuncName: String = functionName
        val curFuncMaking: String = functionMaking
        val eventParams = HashMap<String, Any>()
        eventParams["function_name"] = curFuncName
        eventParams["function_making"] = curFuncMaking
        // fromType 0 is reported with one path label, and any other value with the other.
        eventParams["making_path"] = if (fromType == 0) "演示" else "正常"
        ThinkingAnalytics.trackEventWithParams("making_generate_success", eventParams)
    }

    /**
     * Empty URLs are ignored. In single-edit mode each received URL immediately records usage for
     * currentCode.
     */
    override fun onImageUrlReceived(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            resultUrl = url ?: ""
            if (isSingleEdit) {
                recordUsage(currentCode)
            }

            if (TextUtils.isEmpty(firstImageUrl)) {
                firstImageUrl = resultUrl
            }
        }
    }

    /**
     * A null result stops here. If the server version differs from the cached config's version,
     * the config is fetched again; otherwise the cache is used.
     */
    override fun onConfigChecked(result: ConfigCheckResult?) {
        if (result == null) return
        val cachedJson = AppDataStore.mmkv?.d("CAMERA_CONFIG_KEY") ?: ""
        // This is reached after onCreateFollow found a non-empty cache, which is then parsed here.
        val cachedConfig = GsonUtils.fromJson(cachedJson, FeatureConfig::class.java)
        if (cachedConfig.version != result.version) {
            fetchConfig(true)
        } else {

            fetchConfig(false)
        }
    }

    /**
     * Order matters: the extras fill imagePath and demoEntity before startGenerate reads them, and
     * the config load follows, so panels are built after those fields are set.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        ThinkingAnalytics.trackEvent("making_page")
        categoryCode = intent.getStringExtra("categoryCode") ?: ""
        featureCode = categoryCode

        val media = intent.getParcelableExtra<LocalMedia>("imageMedia")
        media?.let {
            val width = it.width
            val height = it.height
            val mimeType = it.mimeType

            // Media reporting zero width or height gets its real size from the file, but only for
            // image MIME types.
            if (width == 0 || height == 0) {
                if (PictureMimeType.isHasImage(mimeType)) {
                    val imageExtra =
                        MediaUtils.getImageSize(App.instance, it.path)
                    it.width = imageExtra.width
                    it.height = imageExtra.height
                }
            }
            // The preview and imagePath both use compressPath, so the uploaded file matches what
            // is shown.
            loadImage(it.compressPath)
            imageFileName = it.fileName
            imagePath = it.compressPath ?: ""
        }

        // A demo extra also loads its own image; its URL then wins in startGenerate, the panels
        // and the history seed.
        val demoObj = intent.getSerializableExtra("demoEntity")
        if (demoObj != null) {
            demoEntity = demoObj as DemoItem?
            loadImage(demoEntity?.imageUrl)
        }

        fromType = intent.getIntExtra("from", 0)
        startGenerate()

        // With a cached config, the version is checked first, and onConfigChecked then picks cache
        // or network. Without one, the config is fetched directly.
        val cacheJson = AppDataStore.mmkv?.d("CAMERA_CONFIG_KEY")
        if (!TextUtils.isEmpty(cacheJson ?: "")) {
            val checkPresenter = mPresenter
            if (checkPresenter.view != null) {
                val callback = ConfigCallback(checkPresenter)
                ApiClient.Holder.instance.service().configCheck("cameraConfig").schedule()
                    .subscribe(CameraConfigCallback(callback))
            }
        } else {
            fetchConfig(true)
        }

        binding.backIv.click {
            onBackPressed()
        }

        // When a result exists, it asks for confirmation with the flag set to true, the same
        // dialog onBackPressed shows with false. Otherwise it goes straight to MainActivity.
        binding.backHomeIv.click {
            if (imageHistory.size > 1) {
                DialogUtils.showConfirmDialog(
                    this,
                    "提示",
                    "还未保存，退出会丢失结果，您确定要退出吗？",
                    "退出",
                    "保存",
                    ExitDialogListener(
                        this@EditPictureActivity,
                        true
                    )
                )
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }

        binding.saveTv.click {
            savePicture(this)
        }

        // Needs at least two entries. For example, [orig, A, B] becomes [orig, A] and shows A.
        // urlMap keeps B's cached URL, so tapping that feature again reuses it.
        binding.repealBtn.setOnClickListener {

            if (imageHistory.isEmpty() || imageHistory.size <= 1) {
                return@setOnClickListener
            }
            imageHistory.removeAt(imageHistory.size - 1)
            loadImage(imageHistory[imageHistory.size - 1])
            updateActionButtons()
        }

        // Unlike saveTv, this button does nothing while a request is running.
        binding.saveBtn.click {
            if (canOperate) {
                savePicture(this)
            }
        }

        binding.showOriginalIv.setOnTouchListener(
            PreviewTouchListener(
                this
            )
        )
    }

    /**
     * Reapplies the hidden-bar full-screen mode on each resume, matching setWindowFlag.
     */
    override fun onResume() {
        super.onResume()
        val immersionBar = ImmersionBar.with(this)
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
        immersionBar.fullScreen(true)
        immersionBar.init()
    }

    /**
     * Cancels the presenter's upload, pending demo callbacks and both animators.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.uploadTask?.cancel()
        mainHandler?.removeCallbacksAndMessages(null)
        progressAnimator?.cancel()
        fakeProgressAnimator?.cancel()
    }

    override fun setWindowFlag() {
        super.setWindowFlag()
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
        immersionBar.fullScreen(true)
        immersionBar.init()
    }

    override fun getViewBinding(): ActivityEditPictureBinding {
        return ActivityEditPictureBinding.inflate(layoutInflater)
    }

    /**
     * With categoryCode set, it looks for the matching top-level child. If that child's first
     * sub-item has its own children, the sub-items get an original-image category prepended;
     * otherwise the child is wrapped with one. Without categoryCode, the whole root is wrapped. If
     * no code matches, no panel is added, but "yt" is still set to the original.
     */
    override fun onConfigLoaded(config: FeatureConfig?) {
        if (config != null) {
            binding.errorView.showContent()
            if (!TextUtils.isEmpty(categoryCode)) {
                for (item in config.config.children) {
                    if (categoryCode == item.code) {
                        val newFeatures =
                            if (item.children.isNotEmpty() && item.children[0].children.isNotEmpty()) {
                                buildCategoriesList(item.children)
                            } else {
                                buildDefaultCategoryList(item)
                            }
                        showFeatureSelect(item.title, newFeatures, false, false, false)
                        break
                    }
                }
            } else {
                val defaultFeatures = buildDefaultCategoryList(config.config)
                showFeatureSelect("选择功能", defaultFeatures, false, false, false)
            }
            demoEntity?.let {
                urlMap["yt"] = it.imageUrl
            } ?: run {
                urlMap["yt"] = imagePath
            }
        } else {
            binding.errorView.showEmpty()
        }
    }

    override fun refreshFeatureLock() {
        if (AppState.userEntity == null) {
            val cachedUser = AppDataStore.mmkv?.c(UserEntity::class.java) as UserEntity?
        }
        // The lock applies when fromType is not 0 and either privacy is not agreed or the user is
        // not VIP. For "mhzp" it also requires that no free count remains. For example, fromType 1
        // with privacy agreed and VIP leaves the panel unlocked. This only ever sets the lock;
        // onEventUserInfo clears it.
        if (fromType != 0 && (!AppState.privacyAgreed || !AppState.isVip()) &&
            (if ("mhzp" == featureCode) !AppState.hasFreeCount(featureCode) else true)
        ) {
            featureSelectView?.isVIP = true
        }
    }

    // 在子功能列表前插入“原图”分类
    private fun buildCategoriesList(children: ArrayList<FeatureItem>): ArrayList<FeatureItem> {
        // The first category holds a single content item with code "yt" whose imageUrl is the
        // original. Tapping it takes the "yt" branch of onContentItemClick. The given children
        // follow unchanged.
        val categories = ArrayList<FeatureItem>()
        val rawUrl = demoEntity?.imageUrl ?: imagePath
        val validDefOption = ArrayList<FeatureItem>()
        val contentsOption = ArrayList<FeatureItem>()
        contentsOption.add(
            FeatureItem(
                ItemMeta("", ""), validDefOption, "yt", "", rawUrl,
                false, false, "yt", false, "原图", ""
            )
        )
        categories.add(
            FeatureItem(
                ItemMeta("", ""), contentsOption, "yt", "", "",
                false, false, "yt", false, "原图", ""
            )
        )
        categories.addAll(children)
        return categories
    }

    // “原图”分类加上传入的单个功能项
    private fun buildDefaultCategoryList(item: FeatureItem): ArrayList<FeatureItem> {
        // Gives the same "yt" original category as buildCategoriesList, but with the single item
        // itself as the second category.
        val list = ArrayList<FeatureItem>()
        val defList = ArrayList<FeatureItem>()
        val validDef = ArrayList<FeatureItem>()
        defList.add(
            FeatureItem(
                ItemMeta("", ""), validDef, "yt", "", demoEntity?.imageUrl ?: imagePath,
                false, false, "yt", false, "原图", ""
            )
        )
        list.add(
            FeatureItem(
                ItemMeta("", ""), defList, "yt", "", "",
                false, false, "yt", false, "原图", ""
            )
        )
        list.add(item)
        return list
    }

    override fun onBackPressed() {
        // 如果生成历史大于 1 (说明有产生结果)
        if (imageHistory.size > 1) {
            // Uses false here, while the home button passes true.
            DialogUtils.showConfirmDialog(
                this,
                "提示",
                "还未保存，退出会丢失结果，您确定要退出吗？",
                "退出",
                "保存",
                ExitDialogListener(
                    this@EditPictureActivity,
                    false
                )
            )
        } else {
            super.onBackPressed()
        }
    }

    /**
     * With at most one entry, it resets the top panel's content selection to 0 and shows disabled
     * undo and save icons; otherwise it shows enabled icons.
     */
    private fun updateActionButtons() {
        if (imageHistory.isEmpty() || imageHistory.size <= 1) {
            // Walks from the end to reach the most recently added panel. getChildAt returns null
            // at index childCount, which the type check skips.
            for (i in binding.featureSelectFl.childCount downTo 0) {
                val child = binding.featureSelectFl.getChildAt(i)
                if (child is FeatureSelectView) {
                    child.setContentSelection(0)
                    break
                }
            }

            binding.repealBtn.setImageResource(R.drawable.ic_repeal_disable)
            binding.saveBtn.setImageResource(R.drawable.ic_save_disable)
        } else {
            binding.repealBtn.setImageResource(R.drawable.ic_repeal_enable)
            binding.saveBtn.setImageResource(R.drawable.ic_save_enable)
        }
    }

    /**
     * Each call stacks a new panel in featureSelectFl. Category tabs come from featureList titles,
     * and the content list flattens every category's children in order. The category listener and
     * scroll listener receive the same lists, so tabs and content stay in step. addView shows the
     * arrow, and setAnim adds the slide-in and close handling.
     */
    private fun showFeatureSelect(
        parentTitle: String,
        featureList: ArrayList<FeatureItem>,
        addView: Boolean,
        setAnim: Boolean,
        changeType: Boolean
    ) {
        ThinkingAnalytics.trackEvent("making_function_show")
        val selectView = FeatureSelectView(this)
        // Points at the newest panel only; refreshFeatureLock and onEventUserInfo change just that
        // one.
        featureSelectView = selectView
        if (addView) {
            selectView.mArrowIv?.visibility = View.VISIBLE
        } else {
            selectView.mArrowIv?.visibility = View.GONE
        }
        val layoutManager = CenterLayoutManager(selectView.context)
        val categoryNames = ArrayList<String>()
        featureList.forEach { categoryNames.add(it.title) }
        val cateAdapter = CategoryAdapter(categoryNames)
        selectView.mCateListRv?.layoutManager = layoutManager
        selectView.mCateListRv?.adapter = cateAdapter
        cateAdapter.setSelectedPosition(0)
        selectView.blurView?.visibility = View.GONE

        // For example, categories [original (1 item), X (3 items)] give 4 content items: index 0
        // for the original and indices 1 to 3 for X.
        val allChildren = ArrayList<FeatureItem>()
        val allContents = ArrayList<ContentItem>()

        featureList.forEach { parentNode ->
            allChildren.addAll(parentNode.children)
            val contentNodes = parentNode.children.map { child ->
                ContentItem(
                    "",
                    child.title,
                    child.imageUrl
                )
            }
            allContents.addAll(contentNodes)
        }

        selectView.mCacheList = allChildren
        selectView.mContentLayoutManager = CenterLayoutManager(selectView.context)
        selectView.mContentAdapter =
            ContentAdapter(allContents)
        selectView.mContentListRv?.layoutManager = selectView.mContentLayoutManager
        selectView.mContentListRv?.adapter = selectView.mContentAdapter

        cateAdapter.setOnItemClickListener(
            CategoryItemClickListener(
                cateAdapter,
                layoutManager,
                selectView,
                featureList,
                parentTitle,
                allChildren
            )
        )
        selectView.mContentListRv?.addOnScrollListener(
            FeatureScrollListener(
                allChildren, featureList, cateAdapter, layoutManager
            )
        )

        // Tapping a content row shows the selection state under this panel's parent title.
        selectView.mContentAdapter?.setOnItemClickListener { _, _, position ->
            selectView.showSelect(parentTitle, position)
        }

        if (AppState.userEntity == null) {
            val cachedUser = AppDataStore.mmkv?.c(UserEntity::class.java) as UserEntity?
        }
        // Same lock rule as refreshFeatureLock, applied when the panel is built.
        if (fromType != 0 && (!AppState.privacyAgreed || !AppState.isVip()) &&
            (if ("mhzp" == featureCode) !AppState.hasFreeCount(featureCode) else true)
        ) {
            selectView.isVIP = true
        }
        selectView.setOnContentItemClickListener(
            ContentClickListener(
                this,
                selectView,
                parentTitle
            )
        )

        // Only nested panels opened from a tap animate and can be closed; panels built by
        // onConfigLoaded get no close handler.
        if (setAnim) {
            selectView.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.push_bottom_in
                )
            )
            selectView.setOnCloseClickListener { view ->
                selectView.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.push_bottom_out
                    )
                )
                // Closing drops the panel and clears hasResult. It also removes cached "mhzp"
                // results, so the next tap on them generates again.
                binding.featureSelectFl.removeView(view)
                hasResult = false
                val iterator = urlMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.key.startsWith("mhzp")) {
                        iterator.remove()
                    }
                }
            }
        }

        selectView.setOnMakePhotoClickListener { }

        binding.featureSelectFl.addView(selectView)
    }

    /**
     * Clears the lock on the newest panel once the user is VIP, but only when fromType is not 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        AppState.userEntity
        if (fromType != 0 && AppState.isVip()) {
            featureSelectView?.isVIP = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }

    /**
     * Loads the URL as a bitmap into a custom target. On success it updates previewBitmap and the
     * preview view, then finishes the progress overlay.
     */
    private fun loadImage(url: String?) {
        val request = ImageLoader.with(this).asBitmap().load(url)
        request.into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                previewBitmap = resource
                binding.previewIv.setImageBitmap(resource)
                showProgressComplete()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                if (!this@EditPictureActivity.isFinishing) {
                    ImageLoader.with(this@EditPictureActivity)
                        .clear(this)
                }
            }
        })
    }


    /**
     * Handles taps on one panel's content items and the pay prompt; it reads and writes the
     * activity's fields directly.
     */
    inner class ContentClickListener(
        private val activity: EditPictureActivity,
        private val feature: FeatureSelectView,
        parentTitle: String
    ) :
        FeatureSelectView.ContentClickCallback {
        private val mParentTitle: String = parentTitle
        /**
         * Copied into isSingleEdit on the upload path.
         */
        val isSingle: Boolean = false
        /**
         * Opens the pay screen with "from" set to 2 only when privacy has been agreed; otherwise
         * it only shows a toast.
         */
        override fun onPayRequired() {
            if (AppState.privacyAgreed) {
                val intent =
                    Intent(this@EditPictureActivity, ChoosePayActivity::class.java)
                intent.putExtra("from", 2)
                startActivity(intent)
            } else {
                ToastUtils.show("您尚未同意隐私政策，请退出应用重新进入并同意")
            }
        }

        /**
         * Ignored while a request is running. An item with children opens a nested panel. "yt"
         * shows the original as a result. A cached code replays its URL. Demo mode simulates
         * progress. Otherwise the image is uploaded or usage is recorded.
         */
        override fun onContentItemClick(position: Int) {
            if (!canOperate) {
                return
            }
            val list = feature.contentList
            if (!list.isEmpty()) {
                val item = list.get(position)
                val children = item.children
                currentCode = item.code
                functionName = mParentTitle
                functionMaking = item.title
                // Applies the same three-level check as onConfigLoaded to decide between
                // prepending and wrapping.
                if (children.isNotEmpty()) {
                    val newFeatures: ArrayList<FeatureItem> =
                        if (!children.get(0)
                                .children.isEmpty()
                        ) {
                            buildCategoriesList(children)
                        } else {
                            buildDefaultCategoryList(item)
                        }
                    showFeatureSelect(item.title, newFeatures, true, true, false)
                } else {

                    // Pushes the original onto the history as a new entry, so undo returns to the
                    // previous result. canOperate is left unchanged.
                    if (currentCode == "yt") {
                        val resultUrl =
                            if (demoEntity == null) imagePath else demoEntity?.imageUrl ?: ""
                        onImageGenerated(
                            ImageResult(resultUrl, "")
                        )
                        urlMap[currentCode] = resultUrl
                        return
                    }
                    // Stays false until a later image load or a demo completion calls
                    // showProgressComplete.
                    canOperate = false
                    val cacheUrl = urlMap[currentCode] ?: ""
                    // Replaying through onImageGenerated adds another history entry without any
                    // network call.
                    if (!TextUtils.isEmpty(cacheUrl)) {
                        onImageGenerated(
                            ImageResult(cacheUrl, "")
                        )
                    } else {
                        if (demoEntity != null) {
                            startFakeProgress()
                            // 演示模式：随机等待 1~2 秒后完成
                            var randomTime =
                                Random().nextInt(3) * 1000
                            if (1000 >= randomTime) {
                                randomTime = 1000
                            }
                            mainHandler = Handler(Looper.getMainLooper())
                            mainHandler?.postDelayed({
                                onGenerateFinished()
                                // After the delay, the demo URL is appended to the history and
                                // stored under "yt"; no new image is loaded here.
                                imageHistory.add(demoEntity?.imageUrl ?: "")
                                urlMap["yt"] = demoEntity?.imageUrl
                            }, randomTime.toLong())
                        } else {

                            // Before any result exists, previewBitmap is written as a quality-100
                            // JPEG with a timestamp name. It goes to the external files directory
                            // when storage is mounted, and to the internal files directory
                            // otherwise. The file is then compressed to at most 2000 px and handed
                            // to CompressPicListener with its path. Once a result exists, only
                            // usage is recorded.
                            isSingleEdit = isSingle
                            if (isSingle) {
                                if (!hasResult) {
                                    cacheName = System.currentTimeMillis().toString() + ".jpg"
                                    val targetPath =
                                        (if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                                            App.instance.applicationContext.getExternalFilesDir(
                                                null
                                            )!!
                                                .path else App.instance
                                            .applicationContext.filesDir.path) + File.separator + cacheName
                                    val targetFile = File(targetPath)
                                    val fileOutputStream =
                                        BufferedOutputStream(FileOutputStream(targetFile))
                                    previewBitmap?.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        100,
                                        fileOutputStream
                                    )
                                    fileOutputStream.flush()
                                    fileOutputStream.close()
                                    val compressCallback = CompressCallback(activity)
                                    // A stored size of 0 falls back to 1024.
                                    val maxCompressSize = AppDataStore.maxCompressSize
                                    EasyImgCompress.withSinglePic(
                                        activity,
                                        targetPath
                                    )
                                        .maxPx(2000)
                                        .maxSize(if (maxCompressSize == 0) 1024 else maxCompressSize)
                                        .enableLog(true)
                                        .setOnCompressSinglePicListener(
                                            CompressPicListener(
                                                targetPath,
                                                compressCallback
                                            )
                                        ).start()
                                } else {
                                    recordUsage(currentCode)
                                }
                            } else {
                                // Resetting resultUrl makes the usage request apply this feature
                                // to the first received image rather than the latest result.
                                resultUrl = firstImageUrl
                                recordUsage(currentCode)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun savePicture(activity: EditPictureActivity) {
            val hasHistory: Boolean = activity.imageHistory.isNotEmpty()
            val isNotEmpty: Boolean = activity.imageHistory.size > 1
            if (!hasHistory || !isNotEmpty) {
                ToastUtils.show(activity.getString(R.string.edit_picture_no_select_feature_text))
                return
            }
            val bitmap = activity.previewBitmap
            val imageUri: Uri? = if (bitmap != null) {
                val fileName =
                    "QB_IMG_${System.currentTimeMillis()}.jpg"
                BitmapSaver.saveToAlbum(
                    bitmap,
                    activity,
                    fileName
                )
            } else {
                null
            }
            // Posted before the save result is checked, so subscribers receive it even when saving
            // fails.
            EventBus.getDefault()
                .post(ComposeDoneEvent())
            if (imageUri == null) {
                ToastUtils.show("保存相册失败")
            } else {
                val intent = Intent(activity, SavePictureResultActivity::class.java)
                intent.putExtra("result_uri", imageUri)
                intent.putExtra("result_file_type", 1)
                activity.startActivity(intent)
                activity.finish()
            }
        }

        const val DEFAULT_VALUE: Int = 0
    }
}
