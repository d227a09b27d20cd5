/*
 * Collects feedback text and up to four images, then submits them through UserSuggestViewModel.
 * The image grid starts with one empty "add" slot. Tapping a slot asks for camera permission,
 * opens the picker for one cropped and compressed image, and writes its path into that slot. While
 * fewer than four slots exist, filling the last slot appends a new empty one. On submit the text
 * must have at least ten characters, the first four slots' paths are converted to Base64 into
 * image1 through image4, and a SUCCESS state shows a toast and closes the screen.
 */
package com.melrirex.superApp.user.activity

import android.Manifest
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melrirex.base.adapter.GridImageAdapter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.network.Constant
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.UserSuggestViewModel
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

class UserSuggestActivity: BaseViewModelActivity<UserSuggestViewModel>() {

    /**
     * Reassigned in initView before it is attached to the RecyclerView, so only the configured
     * instance reaches the grid.
     */
    private var mGridImageAdapter = GridImageAdapter()

    /**
     * Index of the slot that opened the picker; the picker result arrives later in a callback,
     * which reads this field to know which slot to fill.
     */
    private var curChooseImageIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_user_suggest
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.user_suggest))
        stateObserver(true)
        // Only Constant.SUCCESS is handled here; any other state value leaves the screen open so
        // the user can retry.
        viewModel.state.observe(this) {
            if (it == Constant.SUCCESS) {
                ToastUtil.showToast(getString(R.string.submit_success), Toast.LENGTH_SHORT)
                finish()
            }
        }

        findViewById<EditText>(R.id.suggestContentEt).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The counter shows the current length over 200; for example, 37 typed characters
                // shows "37/200". Nothing in this class enforces the 200.
                findViewById<TextView>(R.id.numberCountTv).text = "${p0!!.length}/200"
            }
        })

        mGridImageAdapter = GridImageAdapter(R.layout.gv_filter_image, ArrayList())
        // The cap of four stops slot appends in onResult and matches the four image fields filled
        // on submit.
        mGridImageAdapter.MaxNumber = 4
        // empty slot used as the "add image" entry
        mGridImageAdapter.data.add(GridImageAdapter.GridImageBean("",false))
        mGridImageAdapter.setmGridImageAdapterListener(object : GridImageAdapter.GridImageAdapterListener{
            override fun onclickItem(position: Int)  {
                PermissionDialogUtil.showLocationDialog(this@UserSuggestActivity,"CAMERA_PERMISSION", arrayOf(Manifest.permission.CAMERA),
                    getString(R.string.permission_title),"上传图片需要开启存储和相机权限，请您确认授权，否则无法使用该功能") {
                    // A result of 1 opens the picker; -1 and every other value only show a toast,
                    // leaving the slots unchanged.
                    when (it) {
                       -1 -> ToastUtil.showToast("请前往系统设置中开启存储和相机权限", Toast.LENGTH_LONG)
                        1 -> {
                            curChooseImageIndex = position
                            PictureSelector.create(this@UserSuggestActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .isCamera(true)
                                .isZoomAnim(true)
                                .enableCrop(true)
                                .compress(true)
                                .synOrAsy(true)
                                .glideOverride(160, 160)
                                .freeStyleCropEnabled(true)
                                .minimumCompressSize(100)
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(selectList: MutableList<LocalMedia>?) {
                                        try {
                                            var path: String? = null
                                            // fall back to the original file when no compressed copy exists
                                            if (selectList!![0].compressPath.isNullOrEmpty()){
                                                path = if (Build.VERSION.SDK_INT > 28)
                                                    selectList[0].androidQToPath
                                                else selectList[0].realPath
                                            }else{
                                                path = selectList[0].compressPath
                                            }
                                            // With no usable path the slot stays unchanged, and
                                            // this return leaves onResult before getImageCount
                                            // runs.
                                            if (path.isNullOrEmpty()){
                                                ToastUtils.showShort(getString(R.string.fail_read_image))
                                                return
                                            }else{
                                                LogUtils.e("当前选择的：" + path)
                                                mGridImageAdapter.getItem(curChooseImageIndex).path = path
                                                mGridImageAdapter.getItem(curChooseImageIndex).isLocalFile = true
                                                // the last slot was filled, append a new empty slot while below the limit
                                                if (curChooseImageIndex == mGridImageAdapter.data.size - 1 &&
                                                    mGridImageAdapter.data.size < mGridImageAdapter.MaxNumber) {
                                                    mGridImageAdapter.addData(GridImageAdapter.GridImageBean("",false))
                                                }
                                                // Redraws the chosen slot so its image replaces the
                                                // add entry.
                                                mGridImageAdapter.notifyItemChanged(curChooseImageIndex)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // Reached after a filled slot or a caught exception, so
                                        // the count label follows the slots.
                                        getImageCount()
                                    }

                                    override fun onCancel() {
                                        getImageCount()
                                    }
                                })
                        }

                        else -> {
                            ToastUtil.showToast("请开启存储和相机权限", Toast.LENGTH_LONG)
                        }
                    }
                }
            }
            override fun removeItem(position: Int) {
                getImageCount()
            }

        })
        findViewById<RecyclerView>(R.id.imgSelectRv).layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.imgSelectRv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.imgSelectRv).adapter = mGridImageAdapter

        findViewById<TextView>(R.id.btn_commit).setOnClickListener {
            val suggest = findViewById<EditText>(R.id.suggestContentEt).text.toString()
            // Empty text and text under ten characters show the same prompt; length counts UTF-16
            // chars of the String.
            if (suggest.isEmptyStr()) {
                ToastUtils.showShort(getString(R.string.place_input_suggest))
                return@setOnClickListener
            }
            if (suggest.length < 10) {
                ToastUtils.showShort(getString(R.string.place_input_suggest))
                return@setOnClickListener
            }
            // The request object lives in the view model and is filled field by field before
            // userFeedBacks sends it.
            viewModel.mUserFeedBacksRequest.content = suggest
            viewModel.mUserFeedBacksRequest.type = "1"
            try {
                // Each slot is read in its own try. With fewer than four slots, data[i] throws and
                // the exception is swallowed, so that image field keeps whatever value it already
                // had. The trailing empty add slot is also passed to imageToBase64.
                val slot0 = mGridImageAdapter.data[0]
                if (slot0 != null)
                    viewModel.mUserFeedBacksRequest.image1 = AppUtil.imageToBase64(slot0.path)
            }catch (e : Exception){}
            try {
                val slot1 = mGridImageAdapter.data[1]
                if (slot1 != null)
                    viewModel.mUserFeedBacksRequest.image2 = AppUtil.imageToBase64(slot1.path)


            }catch (e : Exception){}
            try {
                val slot2 = mGridImageAdapter.data[2]
                if (slot2 != null)
                    viewModel.mUserFeedBacksRequest.image3 = AppUtil.imageToBase64(slot2.path)
            }catch (e : Exception){}
            try {
                val slot3 = mGridImageAdapter.data[3]
                if (slot3 != null)
                    viewModel.mUserFeedBacksRequest.image4 = AppUtil.imageToBase64(slot3.path)
            }catch (e : Exception){}
            // The outcome comes back through viewModel.state, observed in initView.
            viewModel.userFeedBacks()
        }

    }

    override fun setVMClass(): Class<UserSuggestViewModel> {
        return UserSuggestViewModel::class.java
    }

    /**
     * Counts slots with a non-empty path, so the empty add slot is skipped. For example, two
     * chosen images plus the add slot gives 2.
     */
    private fun getImageCount(){
        var imgSize = 0
        try {
            for (slot in mGridImageAdapter.data){
                try {
                    if (!StringUtils.isEmpty(slot.path)){
                        imgSize++
                    }
                }catch (e : Exception){}
            }
        }catch (e : Exception){}
        // The total shown is a fixed 4, matching MaxNumber set in initView.
        findViewById<TextView>(R.id.imgSelectCountTv).text = "(选填，$imgSize/4)"
    }

}
