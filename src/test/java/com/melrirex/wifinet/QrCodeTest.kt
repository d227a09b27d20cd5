/*
 * Robolectric tests drive the QR scanning screens by drawing a real QR code into a PNG, handing it
 * back as the album's answer, and waiting for what the app does with the decoded text. photo
 * builds the image and pick delivers it, so each test is a scan payload followed by checks on the
 * activity started next, the values left in SpUtil, a toast or a dialog. pick clears the picker
 * request from the started-activity queue, so later peeks see only what the app opened after
 * decoding.
 */
package com.melrirex.wifinet

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.melrirex.waitFor
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.bleconnect.activity.BleScanActivity
import com.melrirex.nextStartedActivity
import com.melrirex.pickerNotJustOpened
import com.melrirex.route
import com.melrirex.server
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.EditNameActivity
import com.melrirex.superihoco.wifinet.activity.QRCodeScanActivity
import com.melrirex.superihoco.wifinet.activity.QrCodeConnectActivity
import com.melrirex.superihoco.wifinet.activity.ScanQrCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeTest {

    @Before
    fun setUp() {
        // Storage access is granted first, since the album flow reads a file the test writes to
        // the temp folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the access matters: the value of server is discarded here.
        server
    }

    /** A photo of a QR code holding the text. */
    private fun photo(text: String): File {
        // Width and height 0 ask ZXing for the code at its natural size, one pixel per module,
        // quiet zone included.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0)
        val image = BufferedImage(matrix.width * 8, matrix.height * 8, BufferedImage.TYPE_INT_RGB)
        // Each module becomes an 8×8 block: pixel (17, 9) reads module (2, 1), black as 0 and
        // white as 0xFFFFFF, so a 33-module code gives a 264-pixel square.
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, if (matrix[x / 8, y / 8]) 0 else 0xFFFFFF)
        return File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
    }

    /** Picks the photo through the album button, as a user would. */
    private fun pick(activity: Activity, file: File) {
        activity.findViewById<View>(R.id.iv_pic).performClick()
        // The album click starts the picker for a result; the request is taken from the shadow so
        // it can be answered.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Clearing keeps the picker intent from being taken for the screen the app opens after
        // decoding.
        shadowOf(app).clearNextStartedActivities()
        // The picker is never shown: the request is answered directly with RESULT_OK and the
        // file's URI as data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Gives null when no dialog has been shown or it has no message view, so a wait on it keeps
     * polling.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text

    @Test
    fun scannedDevicePhotoLeadsToNamingOrSaysAlreadyAdded() {
        val activity = Robolectric.buildActivity(ScanQrCodeActivity::class.java, route("/wifi_net/activity_scan_qr_code")).setup().get()
        pick(activity, photo("https://example.invalid/d?sn=W1000000000000001&sign=abc"))
        waitFor(8000) { shadowOf(app).peekNextStartedActivity() != null }
        val naming = nextStartedActivity()
        assertEquals(EditNameActivity::class.java.name, naming.component!!.className)
        assertEquals("1", naming.getStringExtra("action"))
        assertEquals("W1000000000000001", SpUtil.get("sn", ""))
        assertEquals("MC-W1", SpUtil.get("typeCode", ""))

        // Listing the Q1 serial in all_my_sn, entries ended by ';', makes the second scan count as
        // already added: the screen closes with the scan_added toast instead of opening naming.
        SpUtil.set("all_my_sn", "Q1000000000000001;")
        pick(activity, photo("https://example.invalid/d?sn=Q1000000000000001&sign=z"))
        waitFor(8000) { activity.isFinishing }
        assertEquals(app.getString(R.string.scan_added), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scannedBluetoothDeviceOpensTheBluetoothScan() {
        // All four permissions AndPermission asks for must be granted: one missing sends the request
        // through its BridgeActivity, which nothing starts here, and the request waits for ever.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        // Bluetooth and the GPS provider are switched on too, so the Bluetooth path meets no
        // disabled service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(ScanQrCodeActivity::class.java, route("/wifi_net/activity_scan_qr_code")).setup().get()
        pick(activity, photo("https://example.invalid/d?sn=B1000000000000001&sign=abc"))
        waitFor(8000) { shadowOf(app).peekNextStartedActivity() != null }
        val scan = nextStartedActivity()
        assertEquals(BleScanActivity::class.java.name, scan.component!!.className)
        // A B1 serial goes to the Bluetooth scan with its type code, and the scanning screen
        // finishes.
        assertEquals("MC-B1", scan.getStringExtra("typeCode"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pairingForAChosenTypeRefusesAnotherType() {
        val intent = route("/wifi_net/activity_qr_code_connect") {
            withString("typeCode", "MP-Q1"); withString("typeName", "按摩枕 Q1"); withString("h5Path", "http://127.0.0.1/h5/device.html")
        }
        val activity = Robolectric.buildActivity(QrCodeConnectActivity::class.java, intent).setup().get()
        pick(activity, photo("https://example.invalid/d?sn=W1000000000000001&sign=abc"))
        // A W1 serial does not fit the chosen MP-Q1 type, so the screen stays with the
        // scan_no_match dialog, and the same activity takes a second pick.
        waitFor(8000) { dialogMessage() == app.getString(R.string.scan_no_match) }

        pick(activity, photo("https://example.invalid/d?sn=Q1000000000000001&sign=z"))
        waitFor(8000) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(EditNameActivity::class.java.name, nextStartedActivity().component!!.className)
        assertEquals("Q1000000000000001", SpUtil.get("sn", ""))
    }

    @Test
    fun demoScannerDecodesAPicture() {
        val activity = Robolectric.buildActivity(QRCodeScanActivity::class.java, route("/wifi_net/activity_QR_CODE_SCAN")).setup().get()
        assertTrue(activity.findViewById<ZXingView>(R.id.mZXingView).isSpotting)
        pickerNotJustOpened()
        activity.findViewById<View>(R.id.picIv).performClick()
        val file = photo("sn=Q1000000000000002&sign=x")
        // Instead of a picker result, the selector's static listener is called with one LocalMedia
        // whose compressPath is the PNG.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = file.path }))
        // The decoded text is checked through the log; this payload is a bare query string rather
        // than a link.
        waitFor(8000) { ShadowLog.getLogs().any { it.msg?.contains("sn=Q1000000000000002&sign=x") == true } }
    }
}
