/*
 * commitAdvice checks the trimmed suggestion and phone before handing them to the view model. The
 * observer registered in init shows a toast and closes the host activity once a reply arrives.
 */
package com.melrirex.superihoco.service.fragment

import android.widget.EditText
import android.widget.Toast
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.viewmodel.AdviceViewModel

/**
 * A suggestion with the phone to answer on; SuggestActivity's commit calls commitAdvice.
 */
class SuggestFragment : BaseViewModelFragment<AdviceViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_suggest

    override fun setVMClass(): Class<AdviceViewModel> = AdviceViewModel::class.java

    override fun init() {
        super.init()
        stateObserver(true)
        viewModel.adviceBean.observe(this) {
            ToastUtil.showToast(getString(R.string.submit_success), Toast.LENGTH_SHORT)
            activity?.finish()
        }
    }

    fun commitAdvice() {
        val content = requireView().findViewById<EditText>(R.id.et_suggest).text.toString().trim()
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // The suggestion is checked first, so an empty form shows only the suggestion hint.
        if (content.isEmpty()) {
            ToastUtil.showToast(getString(R.string.input_suggest_tip), Toast.LENGTH_SHORT)
            return
        }
        if (!AppUtil.phoneFormat(phone)) {
            ToastUtil.showToast(getString(R.string.input_right_phone_num), Toast.LENGTH_SHORT)
            return
        }
        // phoneFormat has already accepted the text, so toLong is expected to parse it; as a
        // number, leading zeros drop, e.g. "0123" becomes 123.
        viewModel.advice(content, phone.toLong())
    }
}
