/*
 * Shows a four-column grid of the device's images under a header that holds demo samples, a
 * take-photo button and, when storage access is missing, a grant prompt; a picked or newly shot
 * image is then routed to the next screen. onCreateFollow builds the grid and header, asks the
 * presenter for demos, and loads albums only if read/write storage permission is already held.
 * Permission requests 1024 and 1025 come back through EasyPermissions to grantedPicture or
 * gratedCamera. Camera capture goes through PictureSelector with CameraInterceptor, CompressEngine
 * and SandboxFileEngine, and its result arrives in onSelectFinish. The function and categoryCode
 * fields, read from the launching intent and again in onNewIntent, decide where
 * handleSelectedMedia sends the media.
 */
package com.qb.camera.module.camera.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.ImmersionBar
import com.luck.lib.camerax.CameraImageEngine
import com.luck.lib.camerax.SimpleCameraX
import u4.ImageLoader
import com.luck.picture.lib.basic.IBridgePictureBehavior
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.interfaces.OnCameraInterceptListener
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.loader.IBridgeMediaLoader
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.qb.camera.App
import com.qb.camera.databinding.ActivityChoosePictureBinding
import com.qb.camera.databinding.LayoutChoosePicHeaderBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.qb.camera.module.camera.adapter.ChoosePictureAdapter
import com.qb.camera.module.camera.adapter.DemoAdapter
import com.qb.camera.module.compose.ui.HairPaintActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.lpxja.R
import com.umeng.analytics.MobclickAgent
import com.zs.easy.imgcompress.EasyImgCompress
import fileutil.UriPathResolver
import app.login.CompressPicListener
import app.login.DevLog
import app.login.ThinkingAnalytics
import d0.AppDataStore
import listener.DemoItemClickListener
import listener.AlbumQueryListener
import listener.ItemClickListener
import state.AppState
import toast.ToastUtils
import extensions.click
import event.ChooseAgainEvent
import event.ComposeDoneEvent
import compress.ImageCompressCallback
import bean.DemoItem
import presenter.ChoosePicturePresenter
import callback.MediaPageCallback
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 选择/拍摄图片页
 */
class ChoosePictureActivity : BaseActivity<ViewBinding, BasePresenter<*>>(), BaseView, IBridgePictureBehavior, EasyPermissions.PermissionCallbacks,
    OnRefreshLoadMoreListener {

    companion object {
        /**
         * Marks function as "again", so handleSelectedMedia hands the picked media back to the
         * caller with setResult and finishes. It does not open another screen.
         */
        fun createAgainIntent(context: Context): Intent {
            return Intent(context, 
                com.qb.camera.module.camera.ui.ChoosePictureActivity::class.java)
                .apply {
                    putExtra("function", "again")
                }
        }

        /** The picker for a home feature; old-photo repair ("lzpxf") has no category, so its picture goes to LzpxfPictureActivity. */
        fun createIntent(context: Context, feature: String): Intent =
            createCategoryIntent(context, if (feature == "lzpxf") "" else feature)

        /**
         * Leaves function empty, so handleSelectedMedia routes by categoryCode: "" goes to
         * LzpxfPictureActivity, "hfx" to HairPaintActivity, and any other code to
         * EditPictureActivity.
         */
        fun createCategoryIntent(context: Context, categoryCode: String): Intent {
            return Intent(context, 
                com.qb.camera.module.camera.ui.ChoosePictureActivity::class.java)
                .apply {
                    putExtra("function", "")
                    putExtra("categoryCode", categoryCode)
                }
        }
    }


    /**
     * The cast holds because getViewBinding always inflates ActivityChoosePictureBinding.
     */
    override val binding: ActivityChoosePictureBinding
        get() = super.binding as ActivityChoosePictureBinding

    var adapter: ChoosePictureAdapter? = null

    /**
     * Replaced on every loadAlbums call and reused by onLoadMore. While it is null, load-more does
     * nothing.
     */
    var mediaLoader: IBridgeMediaLoader? = null
    /**
     * Passed to loadPageMediaData in onLoadMore. In this class mediaPage is only reset to 1, in
     * onResume.
     */
    var mediaOffset: Long = 0
    var mediaPage = 1
    /**
     * Comes from the "from" intent extra. A value of 1 triggers a tracking event and makes
     * CameraInterceptor finish this screen instead of opening the camera.
     */
    var from = 0
    /**
     * Set by ComposeDoneEvent and consumed once by the next onResume.
     */
    var isRefresh = false

    /**
     * Gates album loading and the header's permission prompt. It is requested with code 1024.
     */
    val readWritePermission: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * A superset of readWritePermission, requested with code 1025. onActivityResult checks this
     * set first, so the camera path wins when both sets are held.
     */
    val cameraPermission: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    var folders = arrayListOf<LocalMediaFolder>()
    var data = arrayListOf<LocalMedia>()

    /**
     * Filled by the presenter callback in onCreateFollow. createHeaderView reads it each time it
     * builds a header.
     */
    var demoList = arrayListOf<DemoItem>()

    var categoryCode: String = ""
    var templateId: String = ""
    var function: String = ""
    var categoryId: String = ""

    /**
     * Runs when EasyPermissions reports that request 1024 was fully granted, and is also called
     * directly by gratedCamera and onActivityResult. Rebuilding the header hides the no-permission
     * prompt before the albums load.
     */
    @AfterPermissionGranted(1024)
    private fun grantedPicture() {
        adapter?.let {
            it.setHeaderView(createHeaderView())
        }
        loadAlbums()
    }

    @AfterPermissionGranted(1025)
    private fun gratedCamera() {
        // Loads the gallery first, so the grid is filled behind the camera. The captured image is
        // delivered to onSelectFinish.
        grantedPicture()
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .setCameraInterceptListener(CameraInterceptor(this, from))
            .setCompressEngine(CompressEngine())
            .setSandboxFileEngine(SandboxFileEngine())
            .forResult()
    }

    /**
     * Reached from both the toolbar camera button and the header's take-photo row. When permission
     * is missing, a full grant later re-enters gratedCamera through its annotation.
     */
    fun checkCameraPermission() {
        if (EasyPermissions.hasPermissions(this, *cameraPermission)) {
            // Have permission, do the thing!
            gratedCamera()
        } else {
            EasyPermissions.requestPermissions(
                this, "请允许获取以下权限，否则功能无法正常使用", 1025,
                *cameraPermission
            )
        }
    }

    @SuppressLint("SetTextI18n")
    fun createHeaderView(): View {
        // Passes the grid's parent so the header gets proper layout params. attachToRoot is false,
        // so the adapter decides where the view goes. Each call returns a new view, and callers
        // replace the previous header with it.
        val view: View = layoutInflater
            .inflate(
                R.layout.layout_choose_pic_header,
                this@ChoosePictureActivity.binding.choosePicRv.parent as ViewGroup,
                false
            )

        val binding = LayoutChoosePicHeaderBinding.bind(view)
        val adapter = DemoAdapter(demoList)
        binding.demoRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.demoRv.adapter = adapter
        binding.demoRv.setHasFixedSize(true)
        // The demo strip and its title appear only after the presenter has supplied demos. The
        // first header, built with an empty list, hides them.
        if (demoList.isNotEmpty()) {
            binding.demoTitleTv.visibility = View.VISIBLE
            binding.demoRv.visibility = View.VISIBLE
            adapter.setOnItemClickListener(DemoItemClickListener(this))
        } else {
            binding.demoTitleTv.visibility = View.GONE
            binding.demoRv.visibility = View.GONE
        }

        val noPermissionText = getString(R.string.choose_pic_no_permission_hint_text)
        // The hint string is a format pattern that receives the app's name.
        binding.choosePicHintTv.text = String.format(noPermissionText, getString(com.qb.report.R.string.app_name))

        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, *readWritePermission)) {
            binding.demoNoPermissionLl.visibility = View.GONE
            binding.demoTitle2Tv.visibility = View.VISIBLE
        } else {
            binding.demoTitle2Tv.visibility = View.GONE
            binding.demoNoPermissionLl.visibility = View.VISIBLE
            // A full grant of request 1024 then runs grantedPicture through its annotation.
            binding.choosePicTv.click {
                // Ask for both permissions
                EasyPermissions.requestPermissions(
                    this@ChoosePictureActivity, "请允许获取以下权限，否则功能无法正常使用", 1024,
                    *readWritePermission
                )
            }
        }
        binding.takePhotoLl.click {
            checkCameraPermission()
        }
        return view
    }

    /**
     * Resolves the first source URI to a file path, compresses that file, and reports source →
     * compressed path through call. Only sources[0] is handled. If no branch resolves a path, path
     * keeps its initial "" or becomes null, and that value goes to the compressor.
     */
    class CompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context,
            sources: ArrayList<Uri>,
            call: OnKeyValueResultCallbackListener?
        ) {
            val uri = sources[0]
            val appContext: Context = context.applicationContext
            var newUri: Uri? = null
            var path: String? = ""
            if (DocumentsContract.isDocumentUri(appContext, uri)) {
                if ("com.android.externalstorage.documents" == uri.authority) { // 外部存储
                    // For example, the id "primary:DCIM/a.jpg" splits into ["primary",
                    // "DCIM/a.jpg"], giving the external storage directory + "/DCIM/a.jpg". Ids
                    // from other volumes leave path as "".
                    val split = DocumentsContract.getDocumentId(uri)
                        .split(":")
                        .toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // "raw:" ids carry the file path itself; "msf:" ids are media store file ids.
                    path = if (id.startsWith("raw:")) id.substring(4) else UriPathResolver.getPath(
                        appContext, ContentUris.withAppendedId(
                            newUri ?: Uri.parse(if (id.startsWith("msf:")) "content://media/external/file" else "content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id.substringAfter(':'))
                        ),
                        null, null
                    )
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    // For example, "image:123" gives type "image" and a query of _id=? with "123"
                    // against the external images table. Any other type leaves newUri null.
                    val split = DocumentsContract.getDocumentId(uri)
                        .split(":")
                        .toTypedArray()
                    val type = split[0]
                    if ("image" == type) {
                        newUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        newUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        newUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    path = UriPathResolver.getPath(appContext, newUri, "_id=?", arrayOf(split[1]))
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
                // For this authority, the last path segment is taken as the path itself instead of
                // being queried.
                path = if ("com.google.android.apps.photos.content" == uri.authority) {
                    uri.lastPathSegment
                } else {
                    UriPathResolver.getPath(appContext, uri, null, null)
                }
            } else if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
                path = uri.path
            }

            // Caps the longer side at 2000 pixels. The size limit comes from AppDataStore, with
            // 1024 used when that stored value is 0.
            EasyImgCompress.withSinglePic(context, path)
                .maxPx(2000)
                .maxSize(AppDataStore.maxCompressSize.takeIf { it != 0 } ?: 1024)
                .enableLog(true)
                .setOnCompressSinglePicListener(CompressPicListener(path, object : ImageCompressCallback {
                    override fun onStart() {

                    }

                    override fun onSuccess(source: String, path: String?) {
                        // Reports the compressed result keyed by its source.
                        call?.onCallback(source, path)
                    }

                    override fun onError(source: String) {
                        // On failure, the original URI string is returned with a null path.
                        call?.onCallback(sources[0].toString(), null)
                    }
                }))
                .start()
        }
    }

    /**
     * Copies the selected file into the app sandbox for the given mime type and reports srcPath →
     * copied path.
     */
    class SandboxFileEngine : UriToFileTransformEngine {
        override fun onUriToFileAsyncTransform(
            context: Context,
            srcPath: String,
            mineType: String,
            call: OnKeyValueResultCallbackListener?
        ) {
            call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
        }
    }

    class CameraInterceptor(val context: Activity, val from: Int) :
        OnCameraInterceptListener {

        override fun openCamera(fragment: Fragment, cameraMode: Int, requestCode: Int) {
            // 自定义相机
            if (from == 1) {
                context.finish()
                return
            }
            val camera = SimpleCameraX.of()
            camera.isAutoRotation(true)
            camera.setCameraMode(cameraMode)
            camera.setCameraAroundState(true)
            camera.isManualFocusCameraPreview(true)
            // Captures are written to a "Sandbox" folder under the app's external files directory,
            // which is created if it is missing.
            val parentPath: String? = App.instance.getExternalFilesDir("")?.absolutePath
            val dir = File(parentPath, "Sandbox")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The output dir string ends with a separator.
            camera.setOutputPathDir("${dir.absolutePath}${File.separator}")
            // Supplies the camera's preview image loading through ImageLoader.
            camera.setImageEngine(CameraImageEngine { context, url, imageView -> ImageLoader.with(context).load(url).into(imageView) })
            camera.start(fragment.requireActivity(), fragment, requestCode)
        }
    }

    fun loadAlbums() {
        // Each call builds a new image-only loader that excludes GIFs and replaces the previous
        // one. Album results are delivered to AlbumQueryListener.
        mediaLoader = PictureSelector.create(this)
            .dataSource(SelectMimeType.ofImage())
            .isGif(false)
            .buildMediaLoader()
        mediaLoader?.loadAllAlbum(AlbumQueryListener(this))
    }


    override fun getViewBinding(): ViewBinding = ActivityChoosePictureBinding.inflate(layoutInflater)

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.choose_pic_title_text))

        ImmersionBar.with(this).apply {
            statusBarColor(R.color.white)
            keyboardEnable(false)
            statusBarDarkFont(true)
            autoDarkModeEnable(true)
            fitsSystemWindows(true)
            init()
        }

        ThinkingAnalytics.trackEvent("photo_select_page")
        if (AppState.privacyAgreed && (!TextUtils.isEmpty("") || !TextUtils.isEmpty(
                ""
            ))
        ) {
            MobclickAgent.onEvent(App.instance, "photo_select_page")
            DevLog.logError("um eventId：photo_select_page")
        }

        // Read before the grid is built because CameraInterceptor and tracking both depend on it.
        from = intent.getIntExtra("from", 0)
        if (from == 1) {
            ThinkingAnalytics.trackEvent("camera_photo_select_click")
        }

        // Four columns. spanSizeLookup gives every cell one span.
        binding.choosePicRv.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = spanSizeLookup()
        }
        // The header is attached now with an empty demo list and is rebuilt once demos arrive.
        adapter = ChoosePictureAdapter(data).also {
            it.setHeaderView(createHeaderView())
        }.also {
            binding.choosePicRv.adapter = it
            // Turning off change animations makes item change notifications redraw in place
            // without the default cross-fade.
            binding.choosePicRv.itemAnimator?.run {
                if (this is SimpleItemAnimator) {
                    this.supportsChangeAnimations = false
                }
            }
        }

        adapter?.setOnItemClickListener(ItemClickListener(this, 2))

        // These fields must be read before loadDemos, which takes categoryCode.
        categoryCode = intent.getStringExtra("categoryCode") ?: ""
        templateId = intent.getStringExtra("templateId") ?: ""
        categoryId = intent.getStringExtra("templateCategoryId") ?: ""
        function = intent.getStringExtra("function") ?: ""
        (mPresenter as ChoosePicturePresenter).loadDemos(categoryCode) {
            demoList.addAll(it)
            adapter?.setHeaderView(createHeaderView())
        }

        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, *readWritePermission)) {
            // Without permission, loading waits until grantedPicture runs.
            loadAlbums()
        }

        // Pull-to-refresh is off, so only load-more is active.
        binding.pictureSrl.setEnableRefresh(false)
        binding.pictureSrl.setOnRefreshLoadMoreListener(this)

        binding.title.toolbarCamera.click {
            checkCameraPermission()
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    /**
     * 处理选中的图片信息
     */
    fun handleSelectedMedia(media: LocalMedia?, from: Int) {
        // In "again" mode, the media is returned to the launching screen instead of being
        // forwarded.
        if (function == "again") {
            val intent = Intent().apply {
                putExtra("imageMedia", media)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // An empty function means the category routes the media. The first two branches finish
        // this screen, but the edit branch leaves it on the back stack.
        if (function == "") {
            if (categoryCode == "") {
                startActivity(
                    Intent(
                        this@ChoosePictureActivity, LzpxfPictureActivity::class.java
                    ).apply {
                        putExtra("imageMedia", media)
                        putExtra("from", from)
                    })
                finish()
                return
            }
            if (categoryCode == "hfx") {
                startActivity(
                    Intent(
                        this@ChoosePictureActivity, HairPaintActivity::class.java
                    ).apply {
                        putExtra("imageMedia", media)
                        putExtra("from", from)
                    })
                finish()
                return
            }
            val intent = Intent(this, EditPictureActivity::class.java).apply {
                putExtra("imageMedia", media)
                putExtra("categoryCode", categoryCode)
                putExtra("from", from)
            }
            startActivity(intent)
        } else {
            // Any other non-empty function delegates routing to ToastUtils.router.openNext,
            // passing the template and category ids.
            ToastUtils.router.openNext(
                this,
                media,
                from,
                templateId,
                categoryId
            )
        }
    }

    /**
     * result must not be null here. Albums are reloaded so the new photo appears in the grid, and
     * only the first media is forwarded, with from set to 2.
     */
    override fun onSelectFinish(result: PictureCommonFragment.SelectorResult?) {
        DevLog.logInfo("onSelectFinish")
        val medias = PictureSelector.obtainSelectorList(result!!.mResultData)
        if (medias != null && medias.isNotEmpty()) {
            loadAlbums()
            handleSelectedMedia(medias[0], 2)
        }
    }

    /**
     * Both known codes open the app-settings dialog with a matching rationale. Any other code
     * shows it with an empty message.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        var message = ""
        when (requestCode) {
            1024 -> {
                message = "开启相册权限，即可开始美化照片"
            }

            1025 -> {
                message = "开启相机、相册权限，即可开始拍摄"
            }
        }

        val builder = AppSettingsDialog.Builder(this)
        builder.setPositiveButton("")
        builder.setTitle("")
        builder.setRationale(message)
        builder.build().show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsDenied or invokes the
        // annotated 1024/1025 methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Runs on return from the settings dialog. The camera path is chosen when camera
            // permissions are now held; otherwise storage alone reloads the picture list.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                // Have permission, do the thing!
                if (EasyPermissions.hasPermissions(this, *cameraPermission)) {
                    gratedCamera()
                } else if (EasyPermissions.hasPermissions(this, *readWritePermission)) {
                    grantedPicture()
                }
            }
        }
    }

    private fun spanSizeLookup() = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Both branches return 1, so every position, including the header, takes one of the
            // four columns.
            return when (position % 4) {
                0, 1 -> 1
                else -> 1
            }
        }
    }

    override fun createPresenter(): BasePresenter<*> = ChoosePicturePresenter()

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Fetches the next page of 60 items from the current loader. Results go to
        // MediaPageCallback.
        mediaLoader?.loadPageMediaData(mediaOffset, mediaPage, 60, MediaPageCallback(this))
    }

    fun onEmptyResult(medias: MutableList<LocalMedia>?) {
    }

    override fun onResume() {
        super.onResume()
        // After a compose finishes, the lists are reset and paging restarts from page 1 before
        // albums reload.
        if (isRefresh) {
            isRefresh = false
            data = arrayListOf()
            folders = arrayListOf()
            mediaPage = 1
            loadAlbums()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the routing fields are refreshed. from and demoList keep their values from the
        // first launch.
        categoryCode = intent?.getStringExtra("categoryCode") ?: ""
        templateId = intent?.getStringExtra("templateId") ?: ""
        categoryId = intent?.getStringExtra("templateCategoryId") ?: ""
        function = intent?.getStringExtra("function") ?: ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: ChooseAgainEvent) {
        // A ChooseAgainEvent closes this picker.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefreshPictureList(event: ComposeDoneEvent) {
        // The reload is deferred to onResume, so it happens when the user returns to this screen.
        isRefresh = true
    }

}
