/*
 * Exercises the shared screens and dialogs of the common module: the simple web page, the update
 * check and download, the privacy dialog's links, the permission explainer, the region, city and
 * map pickers, and the QR dialog. HostActivity gives dialogs a bare activity to attach to, host
 * builds it, and pick turns a wheel as a scroll would report it. Each test then reads the dialog's
 * getters, the intents started, the latest toast, or the files written.
 */
package com.melrirex.supper

import android.Manifest
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.app
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.idleUntil
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.activity.UpdateActivity
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.widget.AutoLinkStyleTextView
import com.melrirex.supper.basecommon.widget.CityPickDialog
import com.melrirex.supper.basecommon.widget.LocationPickDialog
import com.melrirex.supper.basecommon.widget.MapPickDialog
import com.melrirex.supper.basecommon.widget.PrivacyPolicyDialog
import com.melrirex.supper.basecommon.widget.QrcodeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Environment
import java.io.File

/**
 * A BaseActivity whose layout is only the base title bar, so dialogs get a real activity context
 * and nothing else.
 */
class HostActivity : BaseActivity() {
    override fun getLayoutId() = com.melrirex.base.R.layout.layout_title_bar
}

@RunWith(RobolectricTestRunner::class)
class SharedScreensTest {
    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun pick(picker: NumberPickerView, index: Int) {
        // The new index is set, and the listener the shadow recorded is called with the old and
        // new index; when no listener is set, nothing else happens.
        val old = picker.value
        picker.value = index
        shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, index)
    }

    @Test
    fun simpleWebPageShowsItsTitleAndLoadsItsUrl() {
        // The url and title travel as route extras; the title must reach tv_title and the url the
        // WebView.
        val intent = route("/common/activity_simple_web") { withString("url", "https://docs.example/a.html"); withString("title", "协议") }
        val activity = Robolectric.buildActivity(SimpleWebActivity::class.java, intent).setup().get()
        assertEquals("协议", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("https://docs.example/a.html", shadowOf(activity.findViewById<android.webkit.WebView>(R.id.wb_content)).lastLoadedUrl)
    }

    @Test
    fun olderVersionIsOfferedTheUpdateAndItsDownloadGoesToTheInstaller() {
        server
        // from = 1 is passed through the route; the server offers version 1.2.4, and the dialog
        // text must name it.
        val activity = Robolectric.buildActivity(UpdateActivity::class.java, route("/common/activity_update") { withInt("from", 1) }).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("1.2.4"))
        // Allowing package installs lets the download end in an installer intent. Either the
        // install action or VIEW is accepted, and peek leaves the intent queued.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        dialog.findViewById<TextView>(R.id.tv_update).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action in setOf(Intent.ACTION_INSTALL_PACKAGE, Intent.ACTION_VIEW) }
        assertEquals("100%", dialog.findViewById<TextView>(R.id.tv_progress).text.toString())
        // The apk is written to the external cache directory, named with the version, and must not
        // be empty.
        assertTrue(File(activity.externalCacheDir, "superapp-1.2.4.apk").length() > 0)
    }

    @Test
    fun currentVersionGetsTheNoUpdateToast() {
        server
        // Raising the installed version code means the check finds nothing newer, so the activity
        // finishes with the no-update toast.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1003420000
        val activity = Robolectric.buildActivity(UpdateActivity::class.java, route("/common/activity_update") { withInt("from", 1) }).setup().get()
        idleUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.no_version_update_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyDialogCallsItsListenersAndOpensEachLink() {
        val dialog = PrivacyPolicyDialog(host())
        var agreed = 0
        var exited = 0
        // Each listener counts its calls; one tap on each button must call each exactly once.
        dialog.setOnAgreeClickListener { agreed++ }
        dialog.setOnExitClickListener { exited++ }
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        dialog.findViewById<TextView>(R.id.tv_exit).performClick()
        assertEquals(1 to 1, agreed to exited)
        val content = dialog.findViewById<AutoLinkStyleTextView>(R.id.tv_content)
        // The policy text carries two ClickableSpans. Each click starts SimpleWebActivity, and
        // their titles come out as the service agreement, then the privacy policy.
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        val titles = links.map { link ->
            link.onClick(content)
            nextStartedActivity().also { assertEquals(SimpleWebActivity::class.java.name, it.component!!.className) }.getStringExtra("title")
        }
        assertEquals(listOf(app.getString(R.string.service_agreement), app.getString(R.string.privacy_policy)), titles)
    }

    @Test
    fun permissionExplainerAnswersGrantedNeverAskOrAsks() {
        val activity = host()
        val answers = mutableListOf<Int>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A granted permission answers 1 at once; a denied one whose key is stored as true answers
        // -1 without a dialog.
        PermissionDialogUtil.showLocationDialog(activity, "CAMERA_PERMISSION", arrayOf(Manifest.permission.CAMERA), "t", "c") { answers.add(it) }
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        SpUtil.set("CAMERA_PERMISSION", true)
        PermissionDialogUtil.showLocationDialog(activity, "CAMERA_PERMISSION", arrayOf(Manifest.permission.CAMERA), "t", "c") { answers.add(it) }
        assertEquals(listOf(1, -1), answers)
        // With the key removed, the denied permission gets an AlertDialog instead of an answer, so
        // only two answers exist.
        SpUtil.remove("CAMERA_PERMISSION")
        PermissionDialogUtil.showLocationDialog(activity, "CAMERA_PERMISSION", arrayOf(Manifest.permission.CAMERA), "t", "c") { answers.add(it) }
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, answers.size)
    }

    @Test
    fun pickersGiveWhatWasPickedAndTheMapChoiceNavigates() {
        val activity = host()
        val provinces = listOf(
            ProvinceBean("广东省", mutableListOf(CityBean("深圳市", mutableListOf("南山区", "福田区")), CityBean("广州市", mutableListOf("海珠区")))),
            ProvinceBean("北京市", mutableListOf(CityBean("北京市", mutableListOf("东城区", "朝阳区"))))
        )
        // The wheel ids keep their date names: npv_year picks the province, npv_month the city and
        // npv_day the area.
        val location = LocationPickDialog(activity, provinces, true)
        location.show()
        // Province 1, then area 1, give 北京市, its only city 北京市, and 朝阳区.
        pick(location.findViewById(R.id.npv_year)!!, 1)
        pick(location.findViewById(R.id.npv_day)!!, 1)
        assertEquals(listOf("北京市", "北京市", "朝阳区"), listOf(location.province, location.city, location.area))
        // Back on province 0, each wheel must show the value the dialog reports, so the city and
        // area wheels follow the province.
        pick(location.findViewById(R.id.npv_year)!!, 0)
        val wheels = listOf(R.id.npv_year, R.id.npv_month, R.id.npv_day).map { location.findViewById<NumberPickerView>(it)!! }
        assertEquals(wheels.map { it.displayedValues[it.value] }, listOf(location.province, location.city, location.area))

        // setCity preselects a province and city; turning the first wheel to 北京市 moves the city to
        // that province's only one.
        val city = CityPickDialog(activity, provinces).setCity("广东省", "广州市")
        assertEquals("广东省" to "广州市", city.getProvince() to city.getCity())
        pick(city.findViewById(R.id.npv_year)!!, 1)
        assertEquals("北京市" to "北京市", city.getProvince() to city.getCity())

        // The map dialog takes latitude, longitude and a name as strings; its tv_tengxun choice
        // starts an intent for that map package with the coordinates in tocoord.
        val map = MapPickDialog(activity, "22.5196", "113.9504", "深圳湾公园")
        map.show()
        map.findViewById<TextView>(R.id.tv_tengxun)!!.performClick()
        val navigation = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.map", navigation.`package`)
        assertTrue(navigation.dataString!!.contains("tocoord=22.5196,113.9504"))
    }

    @Test
    fun locationPickerTakesACityWithoutAreas() {
        val provinces = listOf(ProvinceBean("广东省", mutableListOf(CityBean("深圳市", mutableListOf("南山区")), CityBean("东莞市", mutableListOf()))))
        val location = LocationPickDialog(host(), provinces, true)
        // Index 1 on the city wheel picks 东莞市, which has no areas, so the area comes back empty.
        pick(location.findViewById(R.id.npv_month)!!, 1)
        assertEquals(listOf("广东省", "东莞市", ""), listOf(location.province, location.city, location.area))
    }

    @Test
    fun deviceQrDialogSavesItsImageOnLongPress() {
        val activity = host()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The DCIM/Camera folder of external storage is made first; the long press must save a
        // non-empty IMG_ file there and toast success.
        val camera = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").apply { mkdirs() }
        val dialog = QrcodeDialog(activity, "http://127.0.0.1/qr.png")
        dialog.show()
        idleUntil { true }
        dialog.findViewById<ImageView>(R.id.iv_qrcode).performLongClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(camera.listFiles()!!.any { it.name.startsWith("IMG_") && it.length() > 0 })
    }
}
