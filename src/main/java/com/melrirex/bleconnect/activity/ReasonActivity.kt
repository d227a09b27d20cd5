/*
 * Screen that explains a failure and offers two exits: a back arrow, or a rescan button that
 * returns a flag to the caller.
 */
package com.melrirex.bleconnect.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseActivity
import com.melrirex.bleconnect.R

class ReasonActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_reason
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_rescan).setOnClickListener {
            val intent = Intent()
            intent.putExtra("rescan", true)
            // The caller has to read the "rescan" extra rather than the result code. This path
            // returns RESULT_CANCELED, the same code a plain back press yields.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }
}
