/*
 * Shows a list of shops sorted by distance from the device, with province and city pickers that
 * change which shops are loaded. initView wires the list, pull-to-refresh and the pickers, asks
 * for the region list, then asks for location permission; a granted permission requests one
 * location fix through the shared CommonViewModel. When the located city code arrives, the
 * province and city labels are filled and selectCity is called. Each non-empty cityCode or
 * provinceCode emission triggers getShopList, and each mShopInfoList emission is sorted, labelled
 * and put into the adapter. The pickers read provinceBeans, which the cityList observer fills, and
 * read mCommonViewModel, which initObserve assigns.
 */
package com.melrirex.scenes.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.ShopListAdapter
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.scenes.viewmodel.ShopListViewModel
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.CityPickDialog
import com.melrirex.supper.basecommon.widget.MapPickDialog
import com.melrirex.supper.basecommon.widget.ProvincePickDialog
import kotlinx.android.synthetic.main.activity_shop_list.*
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs

class ShopListActivity : BaseViewModelActivity<ShopListViewModel>() {

    /**
     * The adapter's latitude and longitude are copied from the shared location each time a
     * cityCode or provinceCode emission arrives.
     */
    var adapter = ShopListAdapter()
    /**
     * Written only by the picker confirm handlers, as the province alone or as "province/city".
     */
    private var location = ""
    /**
     * Stays empty until region data arrives, and neither picker dialog is built while it is empty.
     */
    private var provinceBeans = ArrayList<ProvinceBean>()
    private var provincePick: ProvincePickDialog? = null
    private var cityPick: CityPickDialog? = null
    private var mapPickDialog: MapPickDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_list
    }

    override fun setVMClass(): Class<ShopListViewModel> {
        return ShopListViewModel::class.java
    }

    override fun initView() {
        super.initView()
        // A failed load ends the refresh, so the user can pull again.
        stateObserver(true, onFail = { refreshEnd() })

        backIv.setOnClickListener{
            finish()
        }

                // Vertical, not reversed.
                shopListRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        shopListRv.adapter = adapter

        // Only copyTv is registered, so the child-click listener fires only for that view; it
        // opens a map-choice dialog with that shop's coordinates and name.
        adapter.addChildClickViewIds(R.id.copyTv)
        adapter.setOnItemChildClickListener { _, _, position ->
            val data = adapter.data[position]
            mapPickDialog = MapPickDialog(this, data.latitude, data.longitude, data.name)
            mapPickDialog?.show()
        }

        adapter.setOnItemClickListener { _, _, position ->

        }

        // Called here and again after each list emission, so the placeholder is registered
        // whenever the adapter holds no rows.
        setEmptyView()
        // Pull-to-refresh reloads the list for whatever selection the view model currently holds.
        shopListSrf.setOnRefreshListener {
            viewModel.getShopList()
        }
        chooseProvinceLL.setOnClickListener {
            showProvincePick()
        }
        chooseCityLL.setOnClickListener {
            showCityPick()
        }

            // Fine and coarse location are requested together, for both the reload button and the
            // startup prompt.
            val strs = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            reLoadTv.setOnClickListener {
                PermissionDialogUtil.showLocationDialog(
                    this,
                    "LOCATION_PERMISSION",
                    strs,
                    getString(R.string.permission_title),
                    "获取附近门店需要您的定位权限，请您确认授权，否则无法使用该功能"
                ) {
                    // Result -1 shows a toast pointing to system settings, 1 starts a location
                    // fix, and any other result only shows a toast, so the reload button never
                    // loads the list without a location.
                    when (it) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                        }
                        1 -> {
                            // The progress bar stays up and the button stays hidden until a
                            // cityCode or provinceCode emission reverses both.
                            reloadPb.visibility = View.VISIBLE
                            reLoadTv.visibility = View.GONE
                            viewModel.mCommonViewModel?.requestSingleFreshLocation(this)
                        }
                        else -> {
                            ToastUtil.showToast("请开启定位权限", Toast.LENGTH_LONG)
                        }
                    }
                }

            }
            // This must run before a picker can be tapped or a location requested, because those
            // paths go through mCommonViewModel, and the pickers dereference it with !!.
            initObserve()
            // The region list is requested only while no provinces are loaded.
            if (provinceBeans.size == 0) {
                viewModel.getRegin()
            }
            // Unlike the reload button, any result other than -1 or 1 loads the list straight
            // away, without waiting for a location.
            PermissionDialogUtil.showLocationDialog(
                this,
                "LOCATION_PERMISSION",
                strs,
                getString(R.string.permission_title),
                "获取附近门店需要您的定位权限，请您确认授权，否则无法使用该功能"
            ) {
                when (it) {
                    -1 -> {
                        ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                    }
                    1 -> {
                        reloadPb.visibility = View.VISIBLE
                        reLoadTv.visibility = View.GONE
                        viewModel.mCommonViewModel?.requestSingleFreshLocation(this)
                    }
                    else -> {
                        viewModel.getShopList()
                    }
                }
            }
    }

    /**
     * Reads province.json from the assets line by line, skips blank lines, joins the rest without
     * separators, parses the text with Gson as an array of ProvinceBean and replaces provinceBeans
     * with it.
     */
    private fun initJsonData() {
        val stringBuilder = StringBuilder()
        BufferedReader(InputStreamReader(assets?.open("province.json"))).use {
            var line: String?
            while (true){
                line = it.readLine() ?: break
                if(TextUtils.isEmpty(line)){
                    continue
                }
                stringBuilder.append(line)
            }
        }
        val json = stringBuilder.toString()
        val array: Array<ProvinceBean> = Gson().fromJson(json, Array<ProvinceBean>::class.java)
        provinceBeans = array.toList() as ArrayList<ProvinceBean>
    }

    /**
     * The dialog is built once, and only when regions are loaded; until then provincePick is null,
     * so the safe call below does nothing and its argument is not evaluated.
     */
    private fun showProvincePick(){
        if(provincePick == null && provinceBeans.size > 0) {
            provincePick = ProvincePickDialog(this, provinceBeans)
                .setTitle(getString(R.string.choose_province))
                .setConfirmClick {
                    // On confirm, the city label resets to "--" and location takes the province
                    // text; selectProvince runs only when a province was returned.
                    val province = provincePick?.province
                    provinceTv.text = province
                    cityTv.text = "--"
                    location = province.toString()
                    provincePick?.dismiss()
                    province?.let {
                        viewModel.selectProvince(province)
                    }
                }
        }
        // Each time the picker opens, it preselects the shared view model's current province.
        provincePick?.setProvince(viewModel.mCommonViewModel!!.provinceName)?.show()
    }

    private fun showCityPick(){
        // Built once, after the region list has loaded, and reused; later taps only preselect the
        // current province and city names.
        if(cityPick == null && provinceBeans.size > 0) {
            cityPick = CityPickDialog(this, provinceBeans)
                .setTitle(getString(R.string.choose_city))
                .setConfirmClick {
                    // Both labels are updated and location becomes "province/city"; selectCity
                    // runs only when both values are non-null.
                    val province = cityPick?.getProvince()
                    val city = cityPick?.getCity()
                    provinceTv.text = province
                    cityTv.text = city
                    location = "$province/$city"
                    cityPick?.dismiss()
                    city?.let {
                        province?.let {
                            viewModel.selectCity(province, city)
                        }
                    }
                }
        }
        cityPick?.setCity(viewModel.mCommonViewModel!!.provinceName, viewModel.mCommonViewModel!!.cityName)?.show()
    }

    private fun initObserve() {
        // Every later mCommonViewModel access in this class depends on this assignment, made
        // through ViewModelProviders for activity.
        viewModel.mCommonViewModel = ViewModelProviders.of(activity).get(CommonViewModel::class.java)
        // This handler and the provinceCode one are identical: they end the progress state, copy
        // the current location into the adapter as strings (null becomes "null"), and fetch shops
        // only for a non-empty code.
        viewModel.mCommonViewModel?.cityCode?.observe(this, Observer {
            reloadPb.visibility = View.GONE
            reLoadTv.visibility = View.VISIBLE
            adapter.longitude = viewModel.mCommonViewModel?.longitude.toString()
            adapter.latitude = viewModel.mCommonViewModel?.latitude.toString()
            if (it != null && !it.isEmpty()) viewModel.getShopList()
        })

        viewModel.provinceCode.observe(this, Observer {
            reloadPb.visibility = View.GONE
            reLoadTv.visibility = View.VISIBLE
            adapter.longitude = viewModel.mCommonViewModel?.longitude.toString()
            adapter.latitude = viewModel.mCommonViewModel?.latitude.toString()
            if (it != null && !it.isEmpty()) viewModel.getShopList()
        })

        // An empty code shows the location-failed text; otherwise the located city and both picker
        // labels are filled, and the city is selected from those labels.
        viewModel.mCommonViewModel?.cityCodeLocation?.observe(this, Observer {
            if(it.isEmpty()){
                dingweiCityTv.text = getString(R.string.get_location_failed)
            }else{
                dingweiCityTv.text = viewModel.mCommonViewModel?.cityName
                provinceTv.text = viewModel.mCommonViewModel?.provinceName
                cityTv.text = viewModel.mCommonViewModel?.cityName
                viewModel.selectCity(provinceTv.text.toString(),
                    cityTv.text.toString(),)
            }
        })

        viewModel.mShopInfoList.observe(this, { data ->
            // Shops with a known distance come first, nearest first; the distance label is set while comparing
            Collections.sort(data, object : Comparator<GetShopInfoResponse> {
                override fun compare(o1: GetShopInfoResponse?, o2: GetShopInfoResponse?): Int {
                    // The distance is computed afresh on every comparison, and only when the shop
                    // and the device both have non-empty latitude and longitude; otherwise it is
                    // 0.0.
                    val distanceO1Meter =
                        if(!o1?.latitude.isNullOrEmpty() && !o1?.longitude.isNullOrEmpty() && !viewModel.mCommonViewModel?.latitude.isNullOrEmpty() && !viewModel.mCommonViewModel?.longitude.isNullOrEmpty()){
                            com.tencent.map.geolocation.TencentLocationUtils.distanceBetween(
                                viewModel.mCommonViewModel?.latitude!!.toDouble(),
                                viewModel.mCommonViewModel?.longitude!!.toDouble(),
                                o1?.latitude!!.toDouble(), o1?.longitude!!.toDouble()
                            )
                        }else{
                            0.0
                        }
                    val distanceO2Meter =
                        if(!o2?.latitude.isNullOrEmpty() && !o2?.longitude.isNullOrEmpty() && !viewModel.mCommonViewModel?.latitude.isNullOrEmpty() && !viewModel.mCommonViewModel?.longitude.isNullOrEmpty()){
                            com.tencent.map.geolocation.TencentLocationUtils.distanceBetween(
                                viewModel.mCommonViewModel?.latitude!!.toDouble(),
                                viewModel.mCommonViewModel?.longitude!!.toDouble(),
                                o2?.latitude!!.toDouble(), o2?.longitude!!.toDouble()
                            )
                        }else{
                            0.0
                        }
                    // Distance 0.0 marks a shop with no usable coordinates, or a missing own
                    // location, so an exact 0 m distance is treated the same way and sorts after
                    // every shop with a known distance; two such shops are equal.
                    if (abs(distanceO1Meter) < 1e-10 && abs(distanceO2Meter) < 1e-10){
                        return 0
                    }
                    // If only o1 has no distance, o2 is labelled and o1 sorts after it.
                    if (abs(distanceO1Meter) < 1e-10){
                        if (distanceO2Meter < 1000){
                            o2?.distance = "距离您${Math.round(distanceO2Meter)}m"
                        }else{
                            // Distances of 1000 m or more are shown in km with one decimal: 2345 m
                            // gives 2.345 × 10 = 23.45, which rounds to 23, and 23 / 10.0 gives
                            // 2.3 km. Below 1000 m, 742.6 m rounds to 742.6 → 743 m.
                            o2?.distance = "距离您${(Math.round((distanceO2Meter / 1000) * 10)) / 10.0}km"
                        }
                        return 1
                    }
                    // This mirrors the case above: o1 is labelled and sorts before the shop with
                    // no distance.
                    if (abs(distanceO2Meter) < 1e-10){
                        if (distanceO1Meter < 1000){
                            o1?.distance = "距离您${Math.round(distanceO1Meter)}m"
                        }else{
                            o1?.distance = "距离您${(Math.round((distanceO1Meter / 1000) * 10)) / 10.0}km"
                        }
                        return -1
                    }
                    // When both distances are known, both shops are labelled and sorted ascending;
                    // a shop with no distance never has its label set by this comparator.
                    if (distanceO1Meter < 1000){
                        o1?.distance = "距离您${Math.round(distanceO1Meter)}m"
                    }else{
                        o1?.distance = "距离您${(Math.round((distanceO1Meter / 1000) * 10)) / 10.0}km"
                    }
                    if (distanceO2Meter < 1000){
                        o2?.distance = "距离您${Math.round(distanceO2Meter)}m"
                    }else{
                        o2?.distance = "距离您${(Math.round((distanceO2Meter / 1000) * 10)) / 10.0}km"
                    }
                    return distanceO1Meter.compareTo(distanceO2Meter)
                }
            })
            // The sort reorders the emitted list itself, and that same list becomes the adapter's
            // new data.
            adapter.setNewInstance(data as MutableList<GetShopInfoResponse>)
            // This stops the pull-to-refresh spinner before the empty state is checked.
            refreshEnd()
            setEmptyView()
        })

        // Each region becomes a ProvinceBean whose cities have empty sub-lists; entries are
        // appended to provinceBeans rather than replacing it.
        viewModel.cityList.observe(this, {
            for (province in it) {
                val cities = mutableListOf<CityBean>()
                for (city in province.children) {
                    cities.add(CityBean(city.name, mutableListOf()))
                }
                provinceBeans.add(ProvinceBean(province.name, cities))
            }
        })
    }

    /**
     * This is also called through the failure callback set in initView, so a failed load stops the
     * spinner.
     */
    private fun refreshEnd() {
        shopListSrf.finishRefresh()
    }

    /**
     * The empty layout is registered only when the adapter has no rows; with rows the adapter is
     * left unchanged.
     */
    private fun setEmptyView() {
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view_shop)
        }
    }

}
