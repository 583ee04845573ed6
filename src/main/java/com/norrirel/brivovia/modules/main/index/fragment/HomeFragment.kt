package com.norrirel.brivovia.modules.main.index.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.ViewModelProvider
import com.norrirel.brivovia.modules.main.R
import com.norrirel.brivovia.modules.main.index.model.HomeModel
import com.norrirel.brivovia.modules.main.index.model.dto.ButtonItem
import com.norrirel.brivovia.modules.main.index.model.dto.PreInstallConfigRespDTO
import com.norrirel.brivovia.modules.main.index.view.BtnView
import com.brivovia.pre.lib.network.protocol.GameData
import com.r2.diablo.arch.adapter.sdk.SdkPlatform
import com.r2.diablo.arch.biz.materia.MaterialManager
import com.r2.diablo.arch.biz.stat.Stat
import com.r2.diablo.appbundle.upgrade.util.BundleKey
import com.r2.diablo.arch.biz.widget.timer.YzCountDownTimer
import com.r2.diablo.arch.biz.widget.timer.YzCountDownTimerListener
import com.r2.diablo.arch.component.imageloader.phenix.AGImageView
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.componnent.gundamx.core.INotify
import com.r2.diablo.arch.componnent.gundamx.core.Notification
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor
import com.r2.diablo.arch.library.base.util.TimeUtil
import com.r2.diablo.arch.mpass.base.fragment.BizBaseFragment
import com.r2.diablo.arch.mpass.base.share.ShareFacecade
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage
import java.io.File

class HomeFragment : BizBaseFragment(), INotify {

    var bgHomeVideo: VideoView? = null
    var bgHomePic: AGImageView? = null
    var tvCountDownTimer: TextView? = null
    var tvCountDownTimerDesc: TextView? = null
    private var btnLayout: LinearLayout? = null
    var timer: YzCountDownTimer?=null

    override fun getResLayoutId(): Int {
        return R.layout.fragment_home
    }

    private val viewModel: HomeModel
        get() = ViewModelProvider(this)[HomeModel::class.java]

    override fun inflateView(inflater: LayoutInflater, mRootView: View?) {
        bgHomePic = `$`(R.id.bg_home_pic) as AGImageView?
        bgHomeVideo = `$`(R.id.bg_home_video) as VideoView?
        btnLayout = `$`(R.id.ly_btn) as LinearLayout?
        viewModel.getConfig(GameData.instance().gameID(), "com.yjl2.offical.dianhun.selberix")
        viewModel.liveData.observe(viewLifecycleOwner, {
            it ?: return@observe

            it.buttonList ?: return@observe

            initCountDownTimer(it)

            it.buttonList.forEach {
                it ?: return@forEach
                if (it.disable){
                    return@forEach
                }
                if (!(it.buttonName.isNullOrEmpty() || it.redirectUrl.isNullOrEmpty())){
                    var btnView = BtnView(
                        requireContext()
                    )
                    btnLayout?.addView(btnView)
                    btnView.setBtnData(it)
                    Stat.statBtnExpose(it.buttonName!!)
                }
            }
            it.defaultButtonOfPage?.let {defaultBtn->
                if (!defaultBtn.redirectUrl.isNullOrEmpty()){//有跳转地址时按展示频率显示默认按钮：1 每次显示，2 每天首次显示
                    if (1==defaultBtn.showFrequency){
                        showEveryTime(it)
                    }else if (2==defaultBtn.showFrequency){
                        showDayFirst(it)
                    }
                }
            }
        })
        handleMaterialBg()
    }

    private fun handleMaterialBg() {
        TaskExecutor.executeTask {
            var materialManager = MaterialManager()
            if (materialManager.isMaterialVideoValidInAssets()) {
                L.d("xxx#VideoView 有视频")
                materialManager.copyMaterialFilesFromAssets()
                val materialVideoPath = materialManager.getMaterialVideoPath()
                L.d("xxx#VideoView setVideoPath  -> $materialVideoPath")
                if (File(materialVideoPath).exists()){
                    TaskExecutor.runTaskOnUiThread {
                        bgHomePic?.visibility=View.VISIBLE
                        bgHomePic?.scaleType = ImageView.ScaleType.CENTER_CROP
                        bgHomePic?.setBackgroundResource(R.drawable.def_splash_pic)
                        bgHomeVideo?.visibility=View.VISIBLE
                        L.d("xxx#VideoView 设置视频 bgHomeVideo:$bgHomeVideo")
                        bgHomeVideo?.setVideoPath(materialVideoPath)
                        bgHomeVideo?.start()
                        bgHomeVideo?.setOnPreparedListener { mp ->
                            L.d("xxx#VideoView setOnPreparedListener")
                            mp?.start()
                            mp?.isLooping = true
                        }
                        bgHomeVideo?.setOnCompletionListener { mp ->
                            L.d("xxx#VideoView setOnCompletionListener")
                        }
                        //如果800ms内没有播放，显示背景图
                        TaskExecutor.scheduleTaskOnUiThread(800){
                            if (bgHomeVideo?.isPlaying != true){
                                //如果一直未播放
                                bgHomePic?.visibility=View.VISIBLE
                                bgHomeVideo?.visibility=View.GONE
                                bgHomePic?.scaleType = ImageView.ScaleType.CENTER_CROP
                                bgHomePic?.setBackgroundResource(R.drawable.def_splash_pic)
                            }
                        }
                    }
                }
            }else{
                TaskExecutor.runTaskOnUiThread {
                    L.d("xxx# 显示背景图")
                    bgHomePic?.visibility=View.VISIBLE
                    bgHomeVideo?.visibility=View.GONE
                    bgHomePic?.scaleType = ImageView.ScaleType.CENTER_CROP
                    bgHomePic?.setBackgroundResource(R.drawable.def_splash_pic)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePageRouteByHome(bundleArguments)
        FrameworkFacade.getInstance().environment.registerNotification(
            "notify_share", this
        )
    }

    private fun handlePageRouteByHome(bundle: Bundle?) {
        try {
            val sdkWebStyle = BundleKey.getString(bundle, "sdkWebStyle")
            sdkWebStyle?.apply {
                val url =
                    BundleKey.getString(bundle, "url")
                SdkPlatform.instance.openSdkWebView(activity, url, sdkWebStyle)
            }
        } catch (e: Exception) {
            L.e(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FrameworkFacade.getInstance().environment.unregisterNotification(
            "notify_share", this
        )
    }

    override fun onNewIntent(bundle: Bundle?) {
        super.onNewIntent(bundle)
        handlePageRouteByHome(bundle)
    }

    override fun onNotify(notification: Notification?) {
        super.onNotify(notification)
        if ("notify_share" == notification?.messageName) {
            val content =
                BundleKey.getString(notification?.bundleData, "content")
            ShareFacecade.share(EnvironmentSettings.getInstance().application, content)
            viewModel.reportBehavior("sharePreInstall")
        }
    }

    override fun getModuleName(): String? {
        return "home"
    }

    override fun getPageName(): String? {
        return "home"
    }

    override fun onResume() {
        super.onResume()
        Stat.pageAppear()
    }

    override fun onStop() {
        super.onStop()
        Stat.pageDisAppear()
    }

    private fun showItem(buttonOfPage: ButtonItem?) {
        buttonOfPage?.let {btn->
            btnLayout?.postDelayed({
                BtnView.openBtnItem(btn)
                DiablobaseLocalStorage.getDefaultInstance()
                    .put("p_notice_last_time", System.currentTimeMillis())
            }, 600)
        }
    }

    private fun  initCountDownTimer(dto: PreInstallConfigRespDTO){
        val timerSeconds=dto.seconds
        timer= YzCountDownTimer()
        tvCountDownTimer = `$`(R.id.count_down_timer) as TextView?
        tvCountDownTimerDesc = `$`(R.id.timer_desc) as TextView?
        tvCountDownTimer?.post {
            L.d("xxx#totalSeconds:$timerSeconds")
            if (timerSeconds>0){
                timer?.startTimer(timerSeconds, object : YzCountDownTimerListener {
                    override fun onTick(millisUntilFinished: Long, timeFormatString: String) {
                        tvCountDownTimer?.text = timeFormatString
                        if (dto.packageTime>0&&System.currentTimeMillis()>=dto.packageTime){//判断是否大于安装包上线时间 大于的话就显示开放下载文案
                            if (tvCountDownTimerDesc?.text !=dto.openDownloadText){
                                tvCountDownTimerDesc?.text=dto.openDownloadText
                            }
                        }
                    }

                    override fun onFinish() {
                        tvCountDownTimerDesc?.text=dto.openDownloadText
                    }
                })
            } else {
                tvCountDownTimer?.text = "00:00:00"
            }
            Stat.countDownTimerExpose()
        }
        tvCountDownTimerDesc?.text = dto.publishText
        if (dto.packageTime>0&&System.currentTimeMillis()>=dto.packageTime){//判断是否大于安装包上线时间 大于的话就显示开放下载文案
            if (tvCountDownTimerDesc?.text !=dto.openDownloadText){
                tvCountDownTimerDesc?.text=dto.openDownloadText
            }
        }
    }

    private fun showDayFirst(dto: PreInstallConfigRespDTO) {
        var lastTime=DiablobaseLocalStorage.getDefaultInstance().getLong("p_notice_last_time",0)
        if (lastTime>0){
            if (!TimeUtil.isToday(lastTime)){//大于0并且不是同一天 就显示公告
                showItem(dto.defaultButtonOfPage)
            }
        }else{
            showItem(dto.defaultButtonOfPage)
        }
    }

    private fun showEveryTime(dto:PreInstallConfigRespDTO) {
        showItem(dto.defaultButtonOfPage)
    }
}
