/*
 * Drives one service-order form whose visible fields and extra checks depend on an action code:
 * install, move or fix. initView hides the fields an action does not use. It also sends picker
 * clicks to the date, region and map dialogs, sends text edits to validation, and fills
 * provinceBeans from the view model's region tree. Typed values and picker results land in the
 * string fields. judgeState refreshes them from the views and marks each invalid field by setting
 * its isSelected flag. commitOrderInfo runs that check, stops while any needed flag is set, and
 * otherwise hands an OrderRequestBean to the view model; the addOrderBean result then shows a
 * toast and closes the activity.
 */
package com.melrirex.superihoco.service.fragment

import android.annotation.SuppressLint
import android.content.res.AssetManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DatePickDialog
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.request.OrderRequestBean
import com.melrirex.superihoco.service.viewmodel.OderViewModel
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.widget.LocationPickDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ServiceCommonFragment() :
        BaseViewModelFragment<OderViewModel>(), View.OnClickListener, TextWatcher {
    // The action travels in the arguments, so a fragment that the system restores keeps it.
    constructor(action: Int) : this() {
        arguments = Bundle().apply { putInt("action", action) }
    }
    /**
     * requireArguments throws if the fragment was built with the no-argument constructor and never
     * given arguments, so every read of action, starting in initView, needs the action constructor
     * or an equivalent bundle.
     */
    private val action: Int get() = requireArguments().getInt("action")
    private var orderDatePick: DatePickDialog? = null
    private var buyDatePick: DatePickDialog? = null
    private var locationPick: LocationPickDialog? = null
    /**
     * Stays false until the first submit attempt. After that, every text edit and every picker
     * confirm re-runs judgeState, so the error flags update live.
     */
    private var isJudge = false
    /**
     * Filled by the cityList observer and read when the region dialog is first built; an empty
     * list means the regions have not arrived yet.
     */
    private var provinceBeans: ArrayList<ProvinceBean> = ArrayList()

    /**
     * Pickers write orderTime, buyTime and location directly, while judgeState refreshes the typed
     * values from the views. The request is built from these fields, not from the views.
     */
    private var orderTime: String = ""
    private var buyTime: String = ""
    private var location: String = ""
    private var contact: String = ""
    private var phone: String = ""
    private var type: String = ""
    private var sn: String = ""
    private var locationDetail: String = ""
    private var newLocation: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_common
    }

    @SuppressLint("WrongConstant")
    override fun init() {
        super.init()
        stateObserver(true)
        // Any emission on addOrderBean counts as a successful submit: it shows the success toast
        // and finishes the host activity instead of resetting the form.
        getViewModel().addOrderBean.observe(this) {
            ToastUtil.showToast(getString(R.string.submit_success), Toast.LENGTH_SHORT)
            activity?.finish()
        }
    }

    override fun initView() {
        // Install drops buy time, serial and new address. Move keeps only the new address among
        // these. Fix keeps serial and buy time but not the new address. These match the extra
        // checks per action in commitOrderInfo.
        when (action) {
            INSTALL -> {//安装
                view?.findViewById<TextView>(R.id.tv_buy)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_buy_time)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_sn)?.visibility = View.GONE
                view?.findViewById<EditText>(R.id.et_sn)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_new_location)?.visibility = View.GONE
                view?.findViewById<EditText>(R.id.et_new_location)?.visibility = View.GONE
            }
            MOVE -> {//搬迁
                view?.findViewById<TextView>(R.id.tv_buy)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_buy_time)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_sn)?.visibility = View.GONE
                view?.findViewById<EditText>(R.id.et_sn)?.visibility = View.GONE
            }
            FIX -> {//维修
                view?.findViewById<TextView>(R.id.tv_new_location)?.visibility = View.GONE
                view?.findViewById<EditText>(R.id.et_new_location)?.visibility = View.GONE
            }
        }
        // The picker rows respond to clicks. The five typed fields share this fragment as their
        // TextWatcher, so any edit re-validates the whole form.
        view?.findViewById<TextView>(R.id.tv_order_time)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_location)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_buy_time)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_location)?.setOnClickListener(this)
        view?.findViewById<EditText>(R.id.et_contact)?.addTextChangedListener(this)
        view?.findViewById<EditText>(R.id.et_phone)?.addTextChangedListener(this)
        view?.findViewById<EditText>(R.id.et_type)?.addTextChangedListener(this)
        view?.findViewById<EditText>(R.id.et_location_detail)?.addTextChangedListener(this)
        view?.findViewById<EditText>(R.id.et_sn)?.addTextChangedListener(this)

        // Requests regions only while the list is empty, so a rebuilt view on a fragment that kept
        // its list skips the reload.
        if (provinceBeans.size == 0) {
            getViewModel().getRegin()
        }

        // Build province -> city -> area lists, using "--" where a level has no children
        getViewModel().cityList.observe(this){
            for(item in it){
                val cities:ArrayList<CityBean> =ArrayList()
                if(item.children.isNullOrEmpty()){
                    cities.add(CityBean("--",ArrayList<String>().apply { add("--") }))
                }else{
                    for(city in item.children!!){
                        val area: ArrayList<String> =ArrayList()
                        if(city.children.isNullOrEmpty()){
                            area.add("--")
                        }else{
                            for(zone in city.children!!){
                                area.add(zone.name)
                            }
                        }
                        cities.add(CityBean(city.name,area))
                    }
                }
                // Each province is appended with at least one city, and each city with at least
                // one area, so the region dialog always has three levels to show.
                provinceBeans.add(ProvinceBean(item.name,cities))
            }
        }
    }

    /**
     * Reads province.json from the assets, drops blank lines and joins the rest without
     * separators. Gson then parses the text as an array of ProvinceBean, which replaces the region
     * list.
     */
    @Throws(IOException::class)
    private fun initJsonData(){//解析数据
        val str = StringBuilder()
        val assetManager: AssetManager? = activity?.assets

        val br = BufferedReader(
                InputStreamReader(assetManager?.open("province.json")))
        br.use { reader -> reader.lineSequence().filter { !TextUtils.isEmpty(it) }.forEach { str.append(it) } }
        br.close()

        val jsonBean = Gson().fromJson(str.toString(), Array<ProvinceBean>::class.java)

        provinceBeans = jsonBean.toList() as ArrayList<ProvinceBean>
    }

    private fun showOrderDatePick() {
        // The dialog is built on first use and kept, so later clicks reopen the same instance with
        // its confirm handler already attached.
        if (orderDatePick == null) {
            orderDatePick = DatePickDialog(requireActivity()).setYearLimit(false)
                    .setTitle(getString(R.string.choose_order_time))
                    .setConfirmClick { _: View ->
                        val year = orderDatePick?.getYear()
                        val month = orderDatePick?.getMonth()
                        val day = orderDatePick?.getDay()
                        view?.findViewById<TextView>(R.id.tv_order_time)?.text = "$year-$month-$day"
                        // The view and orderTime get the same year-month-day text, and
                        // AppUtil.dateToTime converts that string at submit time.
                        orderTime = "$year-$month-$day"
                        // Before the first submit no flags are refreshed; after it, choosing a
                        // date clears the order-time flag at once.
                        if (isJudge) {
                            judgeState()
                        }
                        orderDatePick?.dismiss()
                    }
        }
        orderDatePick?.show()
    }

    private fun showBuyDatePick() {
        if (buyDatePick == null) {
            // Same lazy pattern as the order-date dialog; buyTime is only sent for the fix action.
            buyDatePick = DatePickDialog(requireActivity()).setYearLimit(true)
                    .setTitle(getString(R.string.choose_buy_time))
                    .setConfirmClick { _: View ->
                        val year = buyDatePick?.getYear()
                        val month = buyDatePick?.getMonth()
                        val day = buyDatePick?.getDay()
                        view?.findViewById<TextView>(R.id.tv_buy_time)?.text = "$year-$month-$day"
                        buyTime = "$year-$month-$day"
                        if (isJudge) {
                            judgeState()
                        }
                        buyDatePick?.dismiss()
                    }
        }
        buyDatePick?.show()
    }

    @SuppressLint("WrongConstant")
    private fun showLocationPick() {
        if (locationPick == null) {
            // Returning before the dialog is created leaves locationPick null, so a later click
            // checks the list again and can open the dialog once the regions have loaded.
            if (provinceBeans.isEmpty()) {
                ToastUtil.showToast(getString(R.string.get_province_failed), Toast.LENGTH_SHORT)
                return
            }
            locationPick = LocationPickDialog(requireActivity(), provinceBeans, true).setTitle(getString(R.string.location))
                    .setConfirmClick { _: View ->
                        val province = locationPick?.province
                        val city = locationPick?.city
                        val area = locationPick?.area
                        view?.findViewById<TextView>(R.id.tv_location)?.text = "$province/$city/$area"
                        // Stored as province/city/area; a province without cities comes out as its
                        // name followed by /--/--.
                        location = "$province/$city/$area"
                        if (isJudge) {
                            judgeState()
                        }
                        locationPick?.dismiss()
                    }
        }
        locationPick?.show()
    }

    @SuppressLint("WrongConstant")
    fun commitOrderInfo() {
        // judgeState must run first because it copies the current text into the fields and sets
        // the flags read below. isJudge is then switched on so later edits keep those flags
        // current.
        judgeState()
        isJudge = true
        // A set isSelected means the field failed judgeState. An empty phone gets the general
        // completion tip here, before the phone-format check below.
        if (view?.findViewById<EditText>(R.id.et_contact)?.isSelected == true
                || view?.findViewById<EditText>(R.id.et_type)?.isSelected == true
                || view?.findViewById<TextView>(R.id.tv_order_time)?.isSelected == true
                || view?.findViewById<TextView>(R.id.tv_location)?.isSelected == true
                || view?.findViewById<EditText>(R.id.et_location_detail)?.isSelected == true
                || view?.findViewById<EditText>(R.id.et_phone)?.text?.isEmpty()!!) {
            ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
            return
        }
        // Only reached with a non-empty phone, so this flag now means AppUtil.phoneFormat rejected
        // the text.
        if (view?.findViewById<EditText>(R.id.et_phone)?.isSelected == true) {
            ToastUtil.showToast(getString(R.string.input_right_phone_num), Toast.LENGTH_SHORT)
            return
        }
        // Holds the fields common to all actions; the action code is sent as given, using the
        // companion values 0, 1 and 2.
        val orderRequestBean = OrderRequestBean(
                location,
                locationDetail,
                action,
                contact,
                phone,
                type,
                AppUtil.dateToTime(orderTime)
        )
        // judgeState flags serial, buy time and new address for every action, but only the action
        // that shows those fields checks them here. Install adds nothing further.
        when (action) {
            MOVE -> {//搬迁
                if (view?.findViewById<EditText>(R.id.et_new_location)?.isSelected == true) {
                    ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
                    return
                } else {
                    orderRequestBean.newAddress = newLocation
                }
            }
            FIX -> {//维修
                if (view?.findViewById<EditText>(R.id.et_sn)?.isSelected == true
                        || view?.findViewById<TextView>(R.id.tv_buy_time)?.isSelected == true) {
                    ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
                    return
                } else {
                    orderRequestBean.sn = sn
                    orderRequestBean.buyTime = AppUtil.dateToTime(buyTime)
                }
            }
        }
        // The result comes back through addOrderBean, observed in init.
        getViewModel().addOrder(orderRequestBean)
    }

    /**
     * Reads each typed field into its string copy, then sets isSelected to true on every view
     * whose value is empty. The phone is flagged whenever AppUtil.phoneFormat rejects it. The date
     * and region rows are judged by the values their pickers stored, because those rows take no
     * typed input.
     */
    private fun judgeState() {
        contact = view?.findViewById<EditText>(R.id.et_contact)?.text.toString()
        phone = view?.findViewById<EditText>(R.id.et_phone)?.text.toString()
        type = view?.findViewById<EditText>(R.id.et_type)?.text.toString()
        sn = view?.findViewById<EditText>(R.id.et_sn)?.text.toString()
        locationDetail = view?.findViewById<EditText>(R.id.et_location_detail)?.text.toString()
        newLocation = view?.findViewById<EditText>(R.id.et_new_location)?.text.toString()

        view?.findViewById<EditText>(R.id.et_contact)?.isSelected = !contact.isNotEmpty()
        view?.findViewById<EditText>(R.id.et_phone)?.isSelected = !AppUtil.phoneFormat(phone)
        view?.findViewById<EditText>(R.id.et_type)?.isSelected = type.isEmpty()
        view?.findViewById<TextView>(R.id.tv_order_time)?.isSelected = orderTime.isEmpty()
        view?.findViewById<TextView>(R.id.tv_location)?.isSelected = location.isEmpty()
        view?.findViewById<EditText>(R.id.et_location_detail)?.isSelected = locationDetail.isEmpty()
        view?.findViewById<EditText>(R.id.et_sn)?.isSelected = sn.isEmpty()
        view?.findViewById<TextView>(R.id.tv_buy_time)?.isSelected = buyTime.isEmpty()
        view?.findViewById<EditText>(R.id.et_new_location)?.isSelected = newLocation.isEmpty()
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_order_time -> {
                showOrderDatePick()
            }
            R.id.tv_buy_time -> {
                showBuyDatePick()
            }
            R.id.tv_location -> {
                showLocationPick()
            }
            R.id.iv_location -> {
                // Asks for fine and coarse location through the shared permission dialog. Callback
                // code -1 shows a hint to open system settings, 1 opens the map page, and any
                // other value shows a plain permission hint.
                val permissions =
                        arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                PermissionDialogUtil.showLocationDialog(requireContext(), "LOCATION_PERMISSION",
                        permissions, getContext()!!.getString(R.string.permission_title),
                        "位置地图需要您的定位权限，请您确认授权，否则无法使用该功能"
                ) { i: Int ->
                    when (i) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                        }
                        1 -> {
                            // Started with request code 1001 on the host activity, so the map
                            // result is delivered to the activity rather than to this fragment.
                            // setLocation can then write a picked address back into the form.
                            ARouter.getInstance().build("/scenes/health/activity/locationmap")
                                    .navigation(activity, 1001)
                        }
                        else -> {
                            ToastUtil.showToast("请开启定位权限", Toast.LENGTH_LONG)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only onTextChanged does work; the other two callbacks are required by TextWatcher and left
     * empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isJudge) {
            judgeState()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun setVMClass(): Class<OderViewModel> {
        return OderViewModel::class.java
    }

    companion object {
        /**
         * Action codes passed to the constructor and sent in the request.
         */
        const val INSTALL = 0
        const val MOVE = 1
        const val FIX = 2
    }


    fun setLocation(location: String, locationDetail: String) {
        // location is assigned before setText on purpose. setText fires onTextChanged, and once
        // isJudge is on, the resulting judgeState sees the new location, clears the region flag
        // and re-reads locationDetail from the view.
        this.location = location
        this.locationDetail = locationDetail
        view?.findViewById<TextView>(R.id.tv_location)?.text = location
        view?.findViewById<EditText>(R.id.et_location_detail)?.setText(locationDetail)

    }

    fun isMobileNO(mobiles: String): Boolean {
        val telRegex = "[1][34578]\\d{9}" .toRegex()// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位

        // matches needs the whole string to fit, so an 11-digit string starting 13 passes, while
        // one starting 12 or having only 10 digits fails. Empty input returns false before the
        // regex runs.
        if (TextUtils.isEmpty(mobiles)) return false else return mobiles.matches(telRegex)
    }
}
