/*
 * Shows a progress dialog that can't be cancelled while a device upgrade runs. A ten-minute
 * animator fills the circular bar and the percentage text, while a Handler loop asks the view
 * model for the task status of the given serial number. The status observer closes the dialog on
 * codes 2, 3 or 6 with a failure, success or no-task toast, and calls the listener with false. Two
 * back presses within two seconds close it and call the listener with true. Every close stops the
 * polling.
 */
package com.melrirex.scenes.dialog

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.KeyEvent
import android.view.Window
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.utils.floatDecimalDouble
import com.melrirex.base.widget.CircleProgressBar
import com.melrirex.scenes.R
import com.melrirex.scenes.activity.DeviceUpdateDescActivity
import com.melrirex.scenes.bean.GetTaskStatusResponse
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel

/**
 * Describe : 设备升级弹框
 */
class DeviceupdateDialog(sn: String, activity: DeviceUpdateDescActivity, mDevcieUpdateViewModel: DevcieUpdateViewModel, var listener: DeviceupdateDialogListener?) : Dialog(activity) {

    lateinit var circleProgressBar: CircleProgressBar
    lateinit var progressTv: TextView
    lateinit var progressStatusTv: TextView
    var handler:Handler? = null

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_device_update)
        circleProgressBar = findViewById(R.id.circleProgressBar)
        progressTv = findViewById(R.id.progressTv)
        progressStatusTv = findViewById(R.id.progressStatusTv)

        // One value serves as both the bar's maximum and the animation length in milliseconds, so
        // the bar reaches full only after ten minutes.
        val mTimes = 600000

        circleProgressBar.setmMaxProgress(mTimes)
        // The property name "Progress" makes the animator call setProgress on the bar on each
        // frame.
        val animator = ObjectAnimator.ofInt(circleProgressBar,"Progress",0,mTimes)
        animator.interpolator = FastOutSlowInInterpolator()
        animator.duration = mTimes.toLong()
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // The value is turned into a percentage, for example 150000 / 600000 * 100 = 25.
            val progress = value.toFloat()/mTimes.toFloat()*100
            progressTv.text = "${floatDecimalDouble(progress)}%"
        }

        // The observer is bound to the activity's lifecycle, not the dialog's.
        mDevcieUpdateViewModel.mGetTaskStatusResponse.observe(activity, Observer {
            // Any other status code leaves the dialog open, and polling goes on.
            when(it.cenTask){
                2 ->{
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("升级失败")
                    listener?.dismissListener(false)
                }
                3 ->{
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("升级成功")
                    listener?.dismissListener(false)
                }
                6 -> {
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("无升级任务")
                    listener?.dismissListener(false)
                }
            }
        })

        // The Handler is created before the first post, because both the observer and the runnable
        // go through this field.
        handler = Handler()
        animator.start()
        // The animation ends with the dialog, however it is closed.
        setOnDismissListener { animator.cancel() }
        // Poll the task status every 10 seconds until dismissed
        handler?.post(object :Runnable{
            override fun run() {
                mDevcieUpdateViewModel.getTaskStatus(sn)
                handler?.postDelayed(this,10000)
            }
        })

    }

    /**
     * Because this starts at 0, the first back press always gives a large gap and only shows the
     * toast.
     */
    var backTime: Long = 0L

    // 点击返回按钮
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at t and t+1500 ms give an offset of 1500, which is under 2000,
            // so the dialog closes.
            val offsetTime = System.currentTimeMillis() - backTime
            backTime = System.currentTimeMillis()
            if (offsetTime < 2000) {
                dismiss()
                listener?.dismissListener(true)
            } else {
                ToastUtils.showShort("再次返回就退出界面")
            }
            // The back key is consumed in both branches, so the default handling never runs for
            // it.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the queue removes the pending status request, which ends the polling loop
        // whichever path closed the dialog.
        handler?.removeCallbacksAndMessages(null)
    }
}
