/*
 * Scans a device QR code either live from the camera or from one gallery image, and only logs the
 * decoded text. The camera preview starts in onResume, stops in onStop and is released in
 * onDestroy. A picked image is handed to the same ZXingView, whose delegate receives the text in
 * onScanQRCodeSuccess.
 */
package com.melrirex.superihoco.wifinet.activity

import android.os.Build
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.GlideEngine
import com.melrirex.superihoco.wifinet.R

class QRCodeScanActivity: BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_q_r_code_scan

    override fun initView() {
        super.initView()

        setTitle("添加设备")

        findViewById<ZXingView>(R.id.mZXingView).setDelegate(object : QRCodeView.Delegate{
            // This is called both for live scans and for decodeQRCode on a picked image.
            override fun onScanQRCodeSuccess(result: String?) {
                LogUtils.e("扫描到二维码：" + result)
            }

            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

            }

            override fun onScanQRCodeOpenCameraError() {
                LogUtils.e("相机开启失败")
            }

        })

        findViewById<ImageView>(R.id.picIv).setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(selectList: MutableList<LocalMedia>?) {
                        // 结果回调
                        try {
                            // The !! and [0] throw on a null or empty list; the catch below
                            // absorbs that, and nothing is decoded.
                            var path = selectList!![0].compressPath

                            if (path.isNullOrEmpty()){
                                // Without a compressed file, the path depends on the platform:
                                // above SDK 28 it is the copy at androidQToPath, otherwise
                                // realPath.
                                if (Build.VERSION.SDK_INT > 28) {
                                    path = selectList[0].androidQToPath
                                } else {
                                    path = selectList[0].realPath
                                }
                            }

                            if (path.isNullOrEmpty()){
                                ToastUtils.showShort(getString(R.string.fail_read_image))
                                // This return leaves only onResult, so the scanner stays open for
                                // another try.
                                return
                            }

                            LogUtils.e("当前选择的：" + path)
                            // This looks up the same scanner view set up in initView, so its
                            // delegate reports the decoded text.
                            findViewById<ZXingView>(R.id.mZXingView).decodeQRCode(path)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }


                    override fun onCancel() {
                        // 取消回调
                    }
                })
        }

    }

    override fun onResume() {
        super.onResume()
        // The preview restarts here, so it resumes each time the screen comes back from the
        // gallery or from the background.
        findViewById<ZXingView>(R.id.mZXingView).startSpotAndShowRect()//打开后置摄像头开始预览，并显示矩形框，但是不开始扫码。

    }

    override fun onStop() {
        super.onStop()
        findViewById<ZXingView>(R.id.mZXingView).stopCamera()//关闭摄像头预览，并且隐藏扫描框
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ZXingView>(R.id.mZXingView).onDestroy()// 销毁二维码扫描控件
    }


}
