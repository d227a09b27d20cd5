/*
 * Shows the signed-in user's profile and lets each field be changed through pickers, a nickname
 * screen or a cropped gallery image. Every confirmed edit goes to the view model as a string value
 * plus a numeric code: 2 gender, 3 height, 4 weight, 5 birth date, 6 tolerance, 7 avatar. When the
 * view model's userInfo emits, the value is stored in UserInfoManager and the screen is redrawn
 * from there. UserInfoManager.userInfo is therefore the single source that setUserInfo reads.
 * Logging out clears that shared state and broadcasts an event before the screen closes.
 */
package com.melrirex.superApp.user.activity

import android.Manifest
import android.app.Activity
import android.os.Build
import android.util.Base64
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.Base64RequestBody
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DatePickDialog
import com.melrirex.base.widget.ValuePickDialog
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UserInfoEditViewModel
import com.melrirex.superApp.user.widget.UserItemView
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.removeUserInfo
import java.io.File

class UserInfoActivity : BaseViewModelActivity<UserInfoEditViewModel>(), View.OnClickListener {

    /**
     * The order matches the tolerance picker, so a stored tolerance of n maps to index n - 1. For
     * example, 2 maps to index 1, which is medium.
     */
    private val sufferTexts = arrayOf(R.string.light, R.string.medium, R.string.heavy)

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    /**
     * The observer is registered before the first setUserInfo call. The initial call draws
     * whatever UserInfoManager already holds, and later emissions overwrite it and redraw.
     */
    override fun initView() {
        super.initView()
        findViewById<UserItemView>(R.id.item_gender).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_weight).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_height).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_suffer).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_age).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_nick).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        stateObserver(true)
        viewModel.userInfo.observe(this) {
            // The value is stored globally before redrawing, because setUserInfo reads
            // UserInfoManager and not the emitted value.
            UserInfoManager.userInfo = it
            setUserInfo()
        }

        setUserInfo()
    }

    /**
     * A null profile is tolerated throughout. Sex is then not 1, so the lady placeholder and the
     * female label appear, and every other field shows its prompt text.
     */
    private fun setUserInfo() {
        val userInfoBean = UserInfoManager.userInfo
        GlideEngine.createGlideEngine().loadCircleImage(
            this, userInfoBean?.avatar, findViewById(R.id.iv_avatar),
            if (userInfoBean?.sex == 1) R.drawable.img_portrait_holder_man else R.drawable.img_portrait_holder_lady
        )
        if (userInfoBean?.nickName.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_nick).setValue(getString(R.string.input_plz))
        } else {
            findViewById<UserItemView>(R.id.item_nick).setValue(userInfoBean?.nickName)
        }
        findViewById<UserItemView>(R.id.item_gender).setValue(getString(if (userInfoBean?.sex == 1) R.string.male else R.string.female))
        if (userInfoBean?.birthDate == null) {
            findViewById<UserItemView>(R.id.item_age).setValue(getString(R.string.choose_plz))
        } else {
            // The smart cast from the null check above lets birthDate be read. The raw timestamp
            // is turned into display text by AppUtil.timeToDate.
            findViewById<UserItemView>(R.id.item_age).setValue(AppUtil.timeToDate(userInfoBean.birthDate!!))
        }
        if (userInfoBean?.height.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_height).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_height).setValue("${userInfoBean?.height}cm")
        }
        if (userInfoBean?.weight.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_weight).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_weight).setValue("${userInfoBean?.weight}kg")
        }
        // A tolerance of 0 counts as unset, just like null. This keeps the index below from
        // becoming -1.
        if (userInfoBean?.tolerance == null || userInfoBean.tolerance == 0) {
            findViewById<UserItemView>(R.id.item_suffer).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_suffer).setValue(getString(sufferTexts[userInfoBean.tolerance!! - 1]))
        }
    }

    /**
     * The dialog is built on the first tap and kept in this field, so later taps reopen the same
     * instance. The confirm lambda reads the selection back through this field.
     */
    private var genderDialog: ValuePickDialog? = null
    private fun showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.modify_gender))
                .setTextArray(arrayOf(getString(R.string.male), getString(R.string.female)))
                .setConfirmClick {
                    genderDialog?.valueIndex?.let {
                        // Picker index 0 (male) is sent as 1 and index 1 (female) as 0. This is
                        // the inverse of how setUserInfo maps sex == 1 to male.
                        val value = if (it == 0) 1 else 0
                        // If no index is selected, nothing is sent, but the dialog is still
                        // dismissed.
                        viewModel.editUserInfo(value.toString(), 2)
                    }
                    genderDialog?.dismiss()
                }
        }
        genderDialog?.show()
    }

    private var weightDialog: ValuePickDialog? = null
    private fun showWeightDialog() {
        if (weightDialog == null) {
            weightDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_weight))
                .setTextArray(resources.getStringArray(R.array.array_weight))
                .setConfirmClick {
                    // The selected label text from array_weight is sent as is. The display later
                    // appends "kg" to the stored weight.
                    val value = weightDialog?.value!!
                    viewModel.editUserInfo(value, 4)
                    weightDialog?.dismiss()
                }
        }
        weightDialog?.show()
    }

    private var heightDialog: ValuePickDialog? = null
    private fun showHeightDialog() {
        if (heightDialog == null) {
            heightDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_height))
                .setTextArray(resources.getStringArray(R.array.array_height))
                .setConfirmClick {
                    // The chosen label from array_height is sent unchanged. setUserInfo appends
                    // "cm" when showing it.
                    val value = heightDialog?.value!!
                    viewModel.editUserInfo(value, 3)
                    heightDialog?.dismiss()
                }
        }
        heightDialog?.show()
    }

    private var sufferDialog: ValuePickDialog? = null
    private fun showSufferDialog() {
        if (sufferDialog == null) {
            sufferDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_suffer))
                .setTextArray(
                    arrayOf(
                        getString(R.string.light),
                        getString(R.string.medium),
                        getString(R.string.heavy)
                    )
                )
                .setConfirmClick {
                    // The zero-based index is shifted by one, so light, medium and heavy are sent
                    // as 1, 2 and 3. This leaves 0 to mean unset, matching the check in
                    // setUserInfo.
                    val value = sufferDialog?.valueIndex!! + 1
                    viewModel.editUserInfo(value.toString(), 6)
                    sufferDialog?.dismiss()
                }
        }
        sufferDialog?.show()
    }

    private var dateDialog: DatePickDialog? = null
    private fun showDateDialog() {
        if (dateDialog == null) {
            dateDialog = DatePickDialog(this)
                .setTitle(getString(R.string.choose_birthday))
                .setYearLimit(true)
                .setConfirmClick {
                    // The parts are joined as year-month-day and converted by AppUtil.dateToTime.
                    // The resulting time value is sent as text with code 5.
                    val date = "${dateDialog?.getYear()}-${dateDialog?.getMonth()}-${dateDialog?.getDay()}"
                    viewModel.editUserInfo(AppUtil.dateToTime(date).toString(), 5)
                    dateDialog?.dismiss()
                }
        }
        dateDialog?.show()
    }

    override fun setVMClass(): Class<UserInfoEditViewModel> {
        return UserInfoEditViewModel::class.java
    }

    /**
     * Taps from all views registered in initView arrive here, dispatched by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_logout -> {
                // The stored user data is removed, and the in-memory copy is cleared, before the
                // log_out event is posted. Listeners reacting to the event therefore already see
                // no user.
                removeUserInfo()
                UserInfoManager.userInfo = null
                LiveEventBus.get("log_out", String::class.java).post("1")
                finish()
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.item_gender -> {
                showGenderDialog()
            }
            R.id.item_weight -> {
                showWeightDialog()
            }
            R.id.item_height -> {
                showHeightDialog()
            }
            R.id.item_suffer -> {
                showSufferDialog()
            }
            R.id.item_age -> {
                showDateDialog()
            }
            R.id.item_nick -> {
                // Request code 1 is matched in onActivityResult to refresh the nickname row.
                startActivityForResult(Intent(this, NickEditActivity::class.java), 1)
            }
            R.id.iv_avatar -> {
                // The permissions depend on the OS level. API 34 and above adds the
                // partial-selection media permission, API 33 uses the separate image and video
                // permissions, and older versions use the storage permissions.
                val strMedia: Array<String> = if (Build.VERSION.SDK_INT >= 34) {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                } else if (Build.VERSION.SDK_INT == 33) {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                } else {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
                // The callback's code picks the branch. -1 shows a long toast pointing to system
                // settings, 1 opens the picker, and any other code shows a long toast asking for
                // the storage permission.
                PermissionDialogUtil.showLocationDialog(
                    this, "EXTERNAL_PERMISSION",
                    strMedia, getString(R.string.permission_title),
                    "修改头像需要开启存储权限，请您确认授权，否则无法使用该功能"
                ) { code ->
                    when (code) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                        }

                        1 -> {
                            // The picker allows one image, with the camera option, and a fixed 1:1
                            // crop with scaling but no rotation, plus compression. This means
                            // cutPath below refers to a square cropped file.
                            PictureSelector.create(this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.SINGLE)
                                .isCamera(true)
                                .isPreviewImage(false)
                                .isEnableCrop(true)
                                .withAspectRatio(1, 1)
                                .scaleEnabled(true)
                                .rotateEnabled(false)
                                .isCompress(true)
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                        if (result != null) {
                                            // The cropped file's bytes are encoded with NO_WRAP,
                                            // so the string has no line breaks. It is sent with
                                            // code 7, and the avatar updates once the view model
                                            // emits new user info.
                                            val content = Base64.encodeToString(
                                                Base64RequestBody.readFile(File(result[0].cutPath)),
                                                Base64.NO_WRAP
                                            )
                                            viewModel.editUserInfo(content, 7)
                                        }
                                    }

                                    // Cancelling the picker sends nothing.
                                    override fun onCancel() {}
                                })
                        }

                        else -> {
                            ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a successful return from the nickname screen triggers a redraw. The redraw reads
     * UserInfoManager.userInfo, so the new nickname shows only if it was stored there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setUserInfo()
        }
    }
}
