/*
 * Lets the user choose a place on a Tencent map and sends it back to the caller as an activity
 * result. initView builds the map and shop list and asks for location updates. The first
 * successful fix centres the map and stops further updates. That fix, and every later camera stop,
 * is sent to CommonViewModel for an address lookup. The view model's latitude, longitude, address
 * and title are the shared state: list taps and the search box read or write them, and the confirm
 * button returns them.
 */
package com.melrirex.scenes.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.LocationShopListAdapter
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.scenes.viewmodel.LocationMapViewModel
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * Passed to setResult on confirm, so the caller must compare its result code against this value.
 */
const val RESULT_CODE = 2001

class LocationMapActivity : BaseViewModelActivity<LocationMapViewModel>(), TencentLocationListener,
    View.OnClickListener {
    var mMapView: TextureMapView? = null
    var tencentMap: TencentMap? = null
    /**
     * One adapter for the whole screen; each mShopInfoList emission replaces its data.
     */
    var adapter=LocationShopListAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_location_map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.location))
        setShowRight()
        setRightTitle(getString(R.string.sure))
        // Sends taps on the right title to onClick, which only handles tv_right.
        setRightClickListener(this)
        stateObserver(true)
        val context = this

        //同意隐私协议
        TencentMapInitializer.setAgreePrivacy(true);
        // The map view is built in code and added to layout_map, so the lifecycle forwarding below
        // only acts once this has run.
        mMapView = TextureMapView(context)
        findViewById<LinearLayout>(R.id.layout_map).addView(mMapView);
        tencentMap =mMapView!!.getMap()

        val request = TencentLocationRequest.create()
        // Asks for a 30000 ms interval, but onLocationChanged removes the updates after the first
        // successful fix, so the map is centred only once.
        request.setInterval(30000);
        val error = TencentLocationManager.getInstance(context)
            .requestLocationUpdates(request, this)

        // A return of 0 means the listener was registered; any other code is only logged and never
        // retried.
        if (error == 0) {
            LogUtils.e("this", "注册位置监听器成功！")
        } else {
            LogUtils.e("this", "注册位置监听器失败！")
        }

        findViewById<RecyclerView>(R.id.shopListRv).layoutManager=LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.shopListRv).adapter=adapter
        // Clears every item's select flag, marks the tapped shop, and stores its addr and name as
        // the view model's address and title for onClick to return.
        adapter.setOnItemClickListener { adapter, view, position ->
            val getShopInfoResponse = adapter.data[position] as GetShopInfoResponse
            for (datum in adapter.data) {
                (datum as GetShopInfoResponse).select=false
                viewModel.address=""
            }
            getShopInfoResponse.select = true
            viewModel.address =
                (adapter.data[position] as GetShopInfoResponse).addr
            viewModel.title =
                (adapter.data[position] as GetShopInfoResponse).name
            adapter.notifyDataSetChanged()
            try {
                if (getShopInfoResponse.latitude != null && getShopInfoResponse.longitude != null) {
                    val latLng = LatLng(
                        getShopInfoResponse.latitude!!.toDouble(),
                        getShopInfoResponse.longitude!!.toDouble()
                    )
                    // Keeps the map's current zoom and passes 0 for the two remaining camera
                    // values.
                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            latLng,
                            tencentMap!!.getCameraPosition().zoom,
                            0f,
                            0f
                        )
                    )
                    tencentMap!!.moveCamera(cameraUpdate)
                } else {
                    ToastUtils.showShort(getString(R.string.no_location_info))
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        findViewById<RecyclerView>(R.id.shopListRv).setHasFixedSize(true)

        viewModel.mCommonViewModel =
            ViewModelProviders.of(activity).get(CommonViewModel::class.java)
        // Reloads shops only when the shown name differs from cityName. The label starts as the
        // locating text, so the first real city triggers getPoiList, and repeats of the same city
        // do not.
        viewModel.mCommonViewModel?.cityCode?.observe(this) {
            if (findViewById<TextView>(R.id.cityNameTv).text.toString() != viewModel.mCommonViewModel?.cityName) {
                findViewById<TextView>(R.id.cityNameTv).text =
                    viewModel.mCommonViewModel?.cityName.printNoNull()
                viewModel.getPoiList()
            }
        }
        // Any change to the search results triggers a reload through getPoiListWhenSearch.
        viewModel.mCommonViewModel?.searchList?.observe(this) {
            viewModel.getPoiListWhenSearch()
        }
        // Replaces the list and shows the empty placeholder only when the new data is empty.
        viewModel.mShopInfoList.observe(this) {
            adapter.setNewInstance(it)
            setEmptyView()
        }
        findViewById<ImageView>(R.id.searchBt).setOnClickListener {
        }
        findViewById<TextView>(R.id.cityNameTv).setText(getString(R.string.locating))
        setEmptyView()
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Clearing the box reloads the normal shop list. Typed text is searched around the
            // view model's latitude and longitude, which keep their earlier values until
            // onLocationChanged assigns them.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    viewModel.getPoiList()
                } else {
                    viewModel.mCommonViewModel?.search(
                        activity,
                        s.toString(),
                        viewModel.latitude,
                        viewModel.longitude
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    /**
     * A p1 of 0 means success. If tencentMap is null, updates are still removed, but the
     * coordinates are never stored and no camera listener is added.
     */
    override fun onLocationChanged(p0: TencentLocation?, p1: Int, p2: String?) {
        if (p1 == 0) {
            LogUtils.e("onLocationChanged : " + p0)
            TencentLocationManager.getInstance(this)
                .removeUpdates(this);
            if (tencentMap == null) return
            val latLng = LatLng(p0!!.latitude, p0!!.longitude)
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    latLng,
                    tencentMap!!.getCameraPosition().zoom,
                    0f,
                    0f
                )
            )
                // Requests an address for the fixed position itself, before the camera has moved.
                viewModel.mCommonViewModel?.getAddressByLatLang(
                    activity,
                    LatLng().also {
                        it.latitude = p0.latitude
                        it.longitude = p0.longitude
                    })
            tencentMap!!.moveCamera(cameraUpdate)
            // Registered only after the first fix. From then on, every spot the user drags the map
            // to is sent for an address lookup.
            tencentMap!!.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener{
                override fun onCameraChange(position: CameraPosition?) {

                }

                override fun onCameraChangeFinished(p0: CameraPosition?) {
                    LogUtils.e("onCameraChangeFinished : " + p0)
                    if (p0 != null) {
                        viewModel.mCommonViewModel?.getAddressByLatLang(
                            activity,p0.target)
                    }
                }

            })
            // Stored for the search box, which passes these values to search.
            viewModel.latitude=p0.latitude
            viewModel.longitude=p0.longitude
        } else {
            // A failed fix keeps the listener registered, so another callback can still arrive.
            ToastUtils.showShort(getString(R.string.locate_failed_and_retry))
        }
    }

    /**
     * These lifecycle methods forward to the map view through a null-safe call, so they do nothing
     * before initView creates it.
     */
    override fun onResume() {
        super.onResume()
        mMapView?.onResume();
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart();
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause();
    }

    override fun onStop() {
        super.onStop()
        mMapView?.onStop();
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("onDestroy")
        // Removes updates again for the case where no successful fix ever arrived.
        TencentLocationManager.getInstance(this)
            .removeUpdates(this);
        mMapView?.onDestroy();
    }

    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {

    }

    override fun setVMClass(): Class<LocationMapViewModel> {
        return LocationMapViewModel::class.java
    }
    /**
     * Adds the placeholder only when the data is empty; it never removes it here.
     */
    private fun setEmptyView(){
        if(adapter.data.isEmpty()){
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    /**
     * Returns the region fields and the concatenation of address and title. For example, address
     * "North St 5" and title "Shop A" give "North St 5Shop A".
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_right ->{
                    val intent = Intent()
                    intent.putExtra("province", viewModel.province)
                    intent.putExtra("city", viewModel.city)
                    intent.putExtra("district", viewModel.district)
                    intent.putExtra("address", (viewModel.address + viewModel.title))
                    setResult(RESULT_CODE, intent)
                    finish()

            }
        }
    }


}
