/*
 * First screen of the setup flow: the next button stays disabled until the step checkbox is
 * ticked. Tapping it moves on to InputFragment when device location is on, and otherwise offers to
 * open location settings. The title depends on netMethod, the tip and image come from the
 * arguments, and the same bundle is passed on unchanged.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.melrirex.base.base.BaseFragment
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity

class StartFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_start
    }

    override fun initView() {
        val bundle = arguments
        requireView().findViewById<ImageView>(R.id.iv_next).isEnabled = requireView().findViewById<CheckBox>(R.id.cb_step).isChecked
        requireView().findViewById<CheckBox>(R.id.cb_step).setOnCheckedChangeListener { _, isChecked -> requireView().findViewById<ImageView>(R.id.iv_next).isEnabled = isChecked }
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            if (!isLocationEnabled()) {

                // Without location the flow stops here; after settings are opened, the check runs
                // again on the next tap.
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.set_wlan_authority_title))
                    .setMessage(getString(R.string.open_location))
                    .setNegativeButton(R.string.cancel) { it, _ ->
                        it.dismiss()
                    }
                    .setPositiveButton(R.string.confirm) { it, _ ->
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1)
                        it.dismiss()
                    }.show()
            } else {
                (activity as WifiNetActivity).startToFragment(InputFragment(), bundle)
            }
        }
        // Set after the listener is attached, so unchecking here also disables next; each time the
        // view is built the user must tick again.
        requireView().findViewById<CheckBox>(R.id.cb_step).isChecked = false
        val netTip = arguments?.getString("netTips", "")
        val netImg = arguments?.getString("netImg", "")
        // If arguments are null, netTip is null and the !! throws; a missing key instead yields
        // the "" default.
        if (arguments?.getString("netMethod", "").contentEquals("espbluetooth")){
            (activity as WifiNetActivity).setTitleAndTip(getString(R.string.esp_blufi_connect), netTip!!)
        }else (activity as WifiNetActivity).setTitleAndTip(getString(R.string.wifi_connect), netTip!!)


        Glide.with(this).load(netImg).into(requireView().findViewById<ImageView>(R.id.iv_hand))
    }

    fun isLocationEnabled(): Boolean {
        var locationProviders: String
        // From KitKat, any location mode other than OFF counts as enabled, and a missing setting
        // counts as off; older releases treat a non-empty allowed-providers list as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val locationMode = Settings.Secure.getInt(
                    activity!!.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
        } else {
            locationProviders = Settings.Secure.getString(
                activity!!.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }
}
