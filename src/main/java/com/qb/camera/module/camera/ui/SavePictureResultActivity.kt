/*
 * Shows the screen that follows saving a picture or video. It reads a Uri or file path and a file
 * type from the launching intent, then asks the presenter for the common config unless no config
 * is stored and the network is down. The presenter answers through showLoading, showError and
 * showConfig. For type 1, showConfig loads the image as a bitmap; for type 2, it arms the
 * TextureView so that a VideoPlayerThread starts once its surface exists. That Surface and thread
 * are created in onSurfaceTextureAvailable and torn down when the surface is destroyed, and the
 * thread is interrupted again in onDestroy.
 */
package com.qb.camera.module.camera.ui

import a5.SavePictureResultView
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.databinding.ActivitySavePictureResultBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.home.ui.MainActivity
import com.shuyu.lpxja.R
import com.umeng.socialize.UMShareAPI
import d0.AppDataStore
import app.util.AppUtils
import toast.ToastUtils
import h5.HomeConfig
import extensions.click
import fileutil.UriPathResolver
import u4.ImageLoader
import y4.SavePicturePresenter
import app.login.NetworkUtils
import app.login.VideoPlayerThread
import z4.AlbumLoadCallback
import z4.ContinueMakeAction
import z4.ShareQqAction
import z4.ShareWechatAction

class SavePictureResultActivity : BaseActivity<ActivitySavePictureResultBinding, SavePicturePresenter>(),
    SavePictureResultView, TextureView.SurfaceTextureListener {
    /**
     * Wraps the TextureView's SurfaceTexture; it is set when the texture becomes available, then
     * released and nulled when it is destroyed.
     */
    private var surface: Surface? = null
    private var renderThread: VideoPlayerThread? = null
    /**
     * Stays null when the intent carries neither a Uri nor a path extra, and then showConfig shows
     * no picture or video.
     */
    var filePath: String? = null
    /**
     * Per the branches in showConfig, 1 shows a picture and 2 plays a video; any other value shows
     * neither. The default of 1 matches what createIntent sets.
     */
    private var fileType = 1

    override fun getViewBinding(): ActivitySavePictureResultBinding {
        return ActivitySavePictureResultBinding.inflate(layoutInflater)
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(true)
            .keyboardEnable(false)
            .init()
        setTitleText(getString(R.string.save_picture_title_text))
        AppUtils.reportUserEvent("result_page", "", "")
        fileType = intent.getIntExtra("result_file_type", 1)
        val sharePicUri = intent.getParcelableExtra<Uri>("result_uri")
        val inputFilePath = intent.getStringExtra("result_file_path")
        // When both extras are present, the Uri wins over the plain path.
        if (sharePicUri != null) {
            // Resolve the file path behind the content Uri. When the query yields no cursor, no row
            // or no data column, the Uri's own path is used as the file path.
            filePath = UriPathResolver.getPath(this, sharePicUri, null, null) ?: sharePicUri.path
        }else if (inputFilePath != null) {
            filePath = inputFilePath
        }
        binding.homeIv.click {
            startActivity(Intent(this@SavePictureResultActivity, MainActivity::class.java))
            finish()
        }
        // Starts from the normal layout, which the offline check below may hide again.
        binding.noNetworkLl.visibility = View.GONE
        binding.savePicResultMsv.visibility = View.VISIBLE
        binding.continueSharePanel.root.visibility = View.VISIBLE
        // The offline page appears only when the stored value for COMMON_CONFIG_KEY is null or
        // empty and no network is available. Otherwise the presenter is asked, even offline, and
        // it later calls showConfig or showError.
        if (TextUtils.isEmpty(AppDataStore.mmkv?.d("COMMON_CONFIG_KEY")) && !NetworkUtils.isNetworkAvailable()) {
            binding.savePicResultMsv.visibility = View.GONE
            binding.continueSharePanel.root.visibility = View.GONE
            binding.noNetworkLl.visibility = View.VISIBLE
            ToastUtils.show(getString(R.string.common_network_offline))
        } else {
            mPresenter.getCommonConfig()
        }
    }

    override fun showLoading() {
        binding.savePicResultMsv.showLoading()
    }

    /**
     * Left empty: the state view leaves its loading state when showNormal, showEmpty or showError
     * is called instead.
     */
    override fun hideLoading() {
    }

    override fun showError() {
        binding.savePicResultMsv.showError()
        binding.continueSharePanel.root.visibility = View.GONE
    }

    override fun showConfig(result: HomeConfig?) {
        // A null result or an empty homeConfig shows the empty state and hides the share panel.
        if (result != null && result.homeConfig.isNotEmpty()) {
            binding.savePicResultMsv.showNormal()
            binding.continueSharePanel.root.visibility = View.VISIBLE
            if (fileType == 1 && filePath != null) {
                binding.savePicHeader.imgResultPict.visibility = View.VISIBLE
                binding.savePicHeader.hintTv.text =
                    getString(R.string.save_picture_subtitle_text)
                ImageLoader.with(this)
                    .asBitmap()
                    .load(filePath)
                    .into(AlbumLoadCallback(this))
            } else if (fileType == 2 && filePath != null) {
                binding.savePicHeader.resultTextureView.visibility = View.VISIBLE
                // Playback does not start here. Registering this activity as listener makes
                // onSurfaceTextureAvailable start the player once the texture is ready.
                binding.savePicHeader.resultTextureView.surfaceTextureListener = this
                binding.savePicHeader.hintTv.text =
                    getString(R.string.save_video_subtitle_text)
            }
            // The continue and share buttons only get click handlers once a non-empty config has
            // arrived.
            binding.continueSharePanel.continueMakeTv.click(ContinueMakeAction(this))
            binding.continueSharePanel.shareWechatTv.click(ShareWechatAction(this))
            binding.continueSharePanel.shareQQTv.click(ShareQqAction(this))
        } else {
            binding.savePicResultMsv.showEmpty()
            binding.continueSharePanel.root.visibility = View.GONE
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        // The player is handed the new Surface, the TextureView and the file path to play.
        renderThread = filePath?.let {
            VideoPlayerThread(
                this.surface!!,
                binding.savePicHeader.resultTextureView,
                it
            )
        }
        renderThread!!.start()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The player stops with its surface; a new one starts when the surface is available again.
        renderThread?.interrupt()
        this.surface?.release()
        this.surface = null
        // Returning true lets the TextureView release the SurfaceTexture itself, so nothing must
        // render into it after this callback.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupts the player in case the activity is destroyed while the texture is still
        // alive.
        renderThread?.interrupt()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the UMeng share API so it can finish share flows
        // started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun createPresenter(): SavePicturePresenter {
        return SavePicturePresenter()
    }

    companion object {
        /**
         * Builds an intent for a picture only: it sets the Uri and type 1, and never sets the file
         * path extra.
         */
        fun createIntent(context: Context, uri: Uri): Intent {
            val intent = Intent(context, SavePictureResultActivity::class.java)
            intent.putExtra("result_uri", uri)
            intent.putExtra("result_file_type", 1)
            return intent
        }
    }
}
