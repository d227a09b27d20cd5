/*
 * Shows a QR code image in a full-width, title-less dialog and lets a long press save it as a JPEG
 * in the DCIM/Camera folder of external storage. Glide loads the image at the given path into the
 * image view. On the first long press the content layout is drawn into a bitmap, which is cached
 * in qrcodeBitmap and reused on later presses. Saving first goes through PermissionDialogUtil, and
 * its result code decides whether the file is written or a storage-permission toast is shown.
 */
package com.melrirex.supper.basecommon.widget

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.melrirex.base.utils.ToastUtil
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ClickableViewAccessibility")
class QrcodeDialog(context: Context, qrCodePath: String) :
    Dialog(context) {


    /**
     * Null until the first long press. Once set it is never captured again, so every later save
     * writes that same image even if the view has changed.
     */
    var qrcodeBitmap: Bitmap? = null

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps do not close the dialog. Within this class, only the close
        // icon or a failed save calls dismiss.
        setCancelable(false)
        setContentView(R.layout.dialog_shareqrcode)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv_qrcode).setOnLongClickListener {
            if (qrcodeBitmap == null) {
                // Pins the layout to 310dp wide. At density 2.75 that is 310*2.75+0.5 = 853px.
                val linearParams = LinearLayout.LayoutParams(dp2px(context, 310f), ViewGroup.LayoutParams.MATCH_PARENT)
                linearParams.gravity = Gravity.CENTER_HORIZONTAL
                findViewById<LinearLayout>(R.id.contentLayout).layoutParams = linearParams
                findViewById<LinearLayout>(R.id.contentLayout).isDrawingCacheEnabled = true
                findViewById<LinearLayout>(R.id.contentLayout).requestLayout()
                findViewById<LinearLayout>(R.id.contentLayout).invalidate()
                qrcodeBitmap = findViewById<LinearLayout>(R.id.contentLayout).loadBitmapFromView()
            }
            saveQrcodePic()
            // Returning true consumes the long press, so a click does not also fire when the
            // finger lifts.
            true
        }
        Glide.with(context)
            .load(qrCodePath)
            .into(findViewById(R.id.iv_qrcode))
    }

    /**
     * Draws the view, as currently laid out, into a new ARGB_8888 bitmap of its present size. The
     * view must already have a nonzero width and height, because createBitmap rejects zero sizes.
     */
    private fun View.loadBitmapFromView(): Bitmap {
        val width = this.width
        val height = this.height
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // White is painted first so that any transparent area comes out white, since the JPEG
        // written later keeps no alpha.
        c.drawColor(Color.WHITE)
        layout(0, 0, width, height)
        draw(c)
        return bmp
    }

    private fun saveQrcodePic() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
        PermissionDialogUtil.showLocationDialog(
            context,
            "EXTERNAL_PERMISSION",
            permissions,
            "获取权限说明",
            "保存至相册需要存储权限，请您确认授权，否则无法使用该功能"
        ) {
            when (it) {
                1 -> {
                    try {
                        val storePath = Environment.getExternalStorageDirectory()
                            .toString() + File.separator +
                                Environment.DIRECTORY_DCIM + File.separator +
                                "Camera" + File.separator
                        val file =
                            File(storePath, getPhotoFileName())
                        if (qrcodeBitmap != null) {
                            val fos = BufferedOutputStream(
                                FileOutputStream(file)
                            )
                            // Quality 100 is the highest JPEG setting. Flushing before closing
                            // pushes the buffered bytes through to the file.
                            qrcodeBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            fos.close()
                        }
                        ToastUtil.showToast("保存成功", Toast.LENGTH_SHORT)
                        // 通知MediaScanner 媒体库更新
                        context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + file.absolutePath)
                            )
                        )
                    } catch (e: IOException) {
                        // A failed write is told to the user, then the dialog closes.
                        e.printStackTrace()
                        ToastUtil.showToast("保存失败", Toast.LENGTH_SHORT)
                        dismiss()
                    }

                }
                -1 -> {
                    // Code -1 shows a long toast sending the user to system settings. Any code
                    // other than 1 or -1 shows a shorter request to turn on storage permission.
                    ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                }
                else -> {
                    ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Builds the name from the literal IMG, an underscore, a 14-digit timestamp from year down to
     * second, and .jpg. Two saves in the same second get the same name, so the second file
     * replaces the first.
     */
    fun getPhotoFileName(): String {
        val date = Date(System.currentTimeMillis())
        val dateFormat: SimpleDateFormat = SimpleDateFormat("'IMG'_yyyyMMddHHmmss")
        return dateFormat.format(date) + ".jpg"
    }

    //dp转px
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, which becomes 15.
        return (dpValue * scale + 0.5f).toInt()
    }
}
