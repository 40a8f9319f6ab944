/*
 * Runs a full-screen screen that reads cards and QR codes from the scanner driver, tracks
 * location, and reports both through the Cheoa session. onInitValue prepares the request objects
 * and listeners. initDev then starts the scanner, the location manager and a once-a-second handler
 * loop, either right away or on the first reconnect. Scanner broadcasts go through receiver to
 * cardResult or qrCodeResult and then to showCard, which displays the value, plays a tone and
 * posts it; run hides it again later. Each location fix updates the shared mPutLngLatReq, which is
 * both the report that gets sent and the previous position used to derive speed and bearing.
 */
package com.talrelia.pos.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PhoneUtils
import com.http.network.model.RequestWork
import com.http.network.model.ResponseWork
import com.talrelia.driver.TalreliaScanner
import com.talrelia.pos.R
import com.talrelia.pos.dialog.UpdateAppDialog
import com.talrelia.pos.factory.AMapManager
import com.talrelia.pos.utils.DateUtil
import com.talrelia.pos.utils.GPSUtil
import com.skyfishjy.library.RippleBackground
import com.work.api.open.Cheoa
import com.work.api.open.model.GetLatestAppResp
import com.work.api.open.model.PutLngLatReq
import com.work.api.open.model.UpdateRegularInfoStatusByMachineReq
import com.work.util.SLog
import com.work.util.ToastUtil

import java.text.DecimalFormat
import java.util.Date

/**
 * Implements Runnable so the handler can post the activity itself as the once-a-second polling
 * task.
 */
class MainActivity : BaseActivity(), AMapManager.OnAMapLocationChangeListener, Runnable {

    /**
     * Null until initDev runs; a non-null value means the receiver is registered and the polling
     * loop is active.
     */
    private var mHandler: Handler? = null

    /**
     * Rounds converted coordinates to six decimals, e.g. 31.2304567 becomes 31.230457, so jitter
     * below that precision does not count as movement.
     */
    private val mDf: DecimalFormat = DecimalFormat("#.000000")
    private var mRingtone: Ringtone? = null
    private var mAMap: AMapManager? = null
    /**
     * Holds the last reported fix; its lat and lng stay 0 until the first update, and the speed
     * and bearing checks read that as having no previous position.
     */
    private var mPutLngLatReq: PutLngLatReq? = null
    private var mHeartNumber = 0
    /**
     * Counts location updates since the last heartbeat.
     */
    private var mHeartIndex = 0
    /**
     * Its imei is copied into mPutLngLatReq, and its cardId is overwritten by each new scan before
     * posting.
     */
    private var mUpdateCardReq = UpdateRegularInfoStatusByMachineReq()


    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before super.onCreate, since
        // requestWindowFeature must run before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun isShowTitleBar(): Boolean {

        return false
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<RippleBackground>(R.id.ripple).startRippleAnimation()
        val appInfo = AppUtils.getAppInfo()
        if (appInfo != null) {
            findViewById<AppCompatTextView>(R.id.imei).text = "Cheoa v${appInfo.versionName}"
        }
    }

    override fun onInitValue() {
        super.onInitValue()
        // With 60 here, a heartbeat goes out on every 60th location update.
        mHeartNumber = 60
        mUpdateCardReq.companyId = "YOUR_COMPANY_ID"
        // The IMEI is prefixed with a 0 and reused as the device id for both location and card
        // requests.
        mUpdateCardReq.imei = "0${PhoneUtils.getIMEI()}"
        mPutLngLatReq = PutLngLatReq()
        mPutLngLatReq!!.imei = mUpdateCardReq.imei
        // An initial time is needed because initDev sends a heartbeat before any location fix has
        // filled the request.
        mPutLngLatReq!!.time = DateUtil.getYYYY_MM_dd_HH_mm_ss(Date())
        //注册网络状态变化的监听
        NetworkUtils.registerNetworkStatusChangedListener(onNetworkStatusChangedListener)
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        // Without a connection, initDev is deferred and onNetworkStatusChangedListener.onConnected
        // calls it later.
        if (NetworkUtils.isConnected()) {
            initDev()
        }
    }

    private fun initDev() {
        // Sends one heartbeat at once; later heartbeats wait for mHeartNumber location updates.
        Cheoa.getSession().putHeart(mPutLngLatReq, this)
        Cheoa.getSession().getLatestApp(this)
        findViewById<AppCompatTextView>(R.id.result).setText(R.string.dev_status_1)
        // Registered before TalreliaScanner.start so broadcasts from the started scanner have a
        // receiver.
        registerReceiver(receiver, TalreliaScanner.getFilter())
        TalreliaScanner.start()
        // mAMap becomes non-null here, which stops onConnected from calling initDev again.
        mAMap = AMapManager.getInstance(this)?.also {
            it.addOnAMapLocationChangeListener(this)
            it.onStart()
        }
        findViewById<AppCompatTextView>(R.id.result).setText(
            getString(R.string.dev_status_2, mUpdateCardReq.imei)
        )
        mHandler = Handler(Looper.getMainLooper())
        // Runs run at once; run then reposts itself every second.
        mHandler!!.postDelayed(this, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        mHandler?.removeCallbacks(this)
        findViewById<RippleBackground>(R.id.ripple).stopRippleAnimation()
        mAMap?.onStop()
        mAMap = null
        NetworkUtils.unregisterNetworkStatusChangedListener(onNetworkStatusChangedListener)
        // mHandler is set only once initDev has registered the receiver
        if (mHandler != null) {
            unregisterReceiver(receiver)
        }
    }

    private val onNetworkStatusChangedListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
            ToastUtil.error(this@MainActivity, R.string.network_fail)
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            ToastUtil.success(this@MainActivity, R.string.network_success)
            // Only a connection that arrives while no location manager exists runs initDev; other
            // reconnects just show the toast.
            if (mAMap == null) {
                initDev()
            }
        }
    }
    private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            super.onSignalStrengthsChanged(signalStrength)

            findViewById<AppCompatImageView>(R.id.strength).setImageLevel(signalStrength.level)
            // Levels 1 to 4 pick a matching strength icon; 0 or any other value falls back to the
            // default icon.
            when (signalStrength.level) {
                1 -> {//差
                    findViewById<AppCompatImageView>(R.id.strength).setImageResource(R.drawable.strength_1)
                }
                2 -> {//差
                    findViewById<AppCompatImageView>(R.id.strength).setImageResource(R.drawable.strength_2)
                }
                3 -> {//一般
                    findViewById<AppCompatImageView>(R.id.strength).setImageResource(R.drawable.strength_3)
                }
                4 -> {//好
                    findViewById<AppCompatImageView>(R.id.strength).setImageResource(R.drawable.strength_4)
                }
                else -> {
                    findViewById<AppCompatImageView>(R.id.strength).setImageResource(R.drawable.strength)
                }
            }
        }
    }
    private fun showCard(value: String, type: String) {
        try {
            // A value equal to the one on screen is ignored, so repeated reads of the same card
            // while it is displayed send nothing; run clears oldValue when it hides the card.
            if (oldValue == value) {
                return
            }
            oldValue = value
            findViewById<AppCompatTextView>(R.id.cardContent).text = value
            findViewById<AppCompatTextView>(R.id.cardType).text = type
            // Card reads passed with text_type_4 get the order icon, and QR codes get the scan
            // icon.
            if (getString(R.string.text_type_4) == type) {
                findViewById<AppCompatImageView>(R.id.cardIcon).setImageResource(R.mipmap.my_sch_order)
            } else {
                findViewById<AppCompatImageView>(R.id.cardIcon).setImageResource(R.mipmap.icon_scan_code)
            }
            // Restarts the hide countdown kept by run.
            hideCard = 0
            findViewById<FrameLayout>(R.id.cardLayout).visibility = View.VISIBLE
            // A tone still playing is stopped so it restarts for the new scan; the Ringtone is
            // created once and reused.
            if (mRingtone != null) {
                if (mRingtone!!.isPlaying) {
                    mRingtone!!.stop()
                }
            }
            if (mRingtone == null) {
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                mRingtone = RingtoneManager.getRingtone(this, uri)
            }
            mRingtone?.play()
            mUpdateCardReq.cardId = value
            Cheoa.getSession()
                .updateRegularInfoStatusByMachine(mUpdateCardReq, this)
        } catch (e: Exception) {
            // Any failure while showing or posting is reported as a toast instead of escaping the
            // receiver.
            ToastUtil.error(this, "card:${e.message}")
        }
    }

    /**
     * Starts as an empty string, so the first non-empty scan always differs from it.
     */
    private var oldValue: String? = ""

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every event needs status true; data is read with !!, so a missing data extra throws
            // and is reported by the catch below.
            val status = intent.getBooleanExtra("status", false)
            val data = intent.getByteArrayExtra("data")
            if (intent.action != null) {
                try {
                    when (intent.action) {
                        TalreliaScanner.EVENT_KEY -> {
                            if (status) {
                                if (data!![1].toInt() == 1) {//双击

                                } else if (data[2].toInt() == 1) {//长按

                                } else if (data[0].toInt() == 0) {//单击

                                }
                            }
                        }
                        TalreliaScanner.EVENT_SCANNER_CARD_DATA -> if (status) {
                            cardResult(data)
                        }
                        TalreliaScanner.EVENT_CAMERA_QRCODE -> {
                            if (status) {
                                // QR payloads arrive as raw bytes and are decoded as UTF-8 text.
                                qrCodeResult(String(data!!, Charsets.UTF_8))
                            }
                        }
                    }
                } catch (e: Exception) {
                    ToastUtil.error(context, "receive:${e.message}")
                }
            }
        }
    }

    /**
     * Number of one-second run ticks the card panel has been visible since the last showCard.
     */
    private var hideCard = 0
    fun qrCodeResult(qrCode: String) {
        showCard(qrCode, getString(R.string.text_type_code))
    }

    fun cardResult(data: ByteArray?) {
        try {
            // The first byte selects the branch: 0x10 and 0x08 are only logged, with the first two
            // bytes skipped; 0x04 is shown as hex of the whole array, first byte included; any
            // other value raises a toast.
            when (data!![0].toInt()) {
                0x10 -> SLog.e("身份证：" + byteArrayToHexString(this, data, 2, data.size - 2))
                0x04 -> showCard(byteArrayToHexString(this, data, 0, data.size), getString(R.string.text_type_4))
                0x08 -> SLog.e("CPU卡：" + byteArrayToHexString(this, data, 2, data.size - 2))
                else -> ToastUtil.error(this, R.string.toast_card_no)
            }
        } catch (e: Exception) {
            ToastUtil.error(this, "card result:${e.message}")
        }
    }

    override fun onLocationChange(location: AMapLocation) {

        val builder = StringBuilder()
        try {
            findViewById<AppCompatTextView>(R.id.address).text = location.address
            // gpsAccuracyStatus 1 shows the strong icon, 0 the weak one, and any other value the
            // default icon.
            when (location.gpsAccuracyStatus) {
                1 -> {
                    findViewById<AppCompatImageView>(R.id.gps_state).setImageResource(R.drawable.strength_4)
                }
                0 -> {
                    findViewById<AppCompatImageView>(R.id.gps_state).setImageResource(R.drawable.strength_2)
                }
                else -> {
                    findViewById<AppCompatImageView>(R.id.gps_state).setImageResource(R.drawable.strength)
                }
            }
            var lat = location.latitude
            var lon = location.longitude
            // The display text shows the provider and the coordinates as received, before
            // conversion.
            builder.append(location.provider).append(" , ")
            builder.append(lon).append(" , ")
            builder.append(lat).append(" , ")
            // The fix is converted from gcj02 to wgs84 and rounded through mDf before it is
            // compared or stored.
            val wgs84 = GPSUtil.gcj02ToWgs84(lat, lon)
            lat = mDf.format(wgs84.latitude).toDouble()
            lon = mDf.format(wgs84.longitude).toDouble()
            // Compares against the previous fix, which is still held in mPutLngLatReq because it
            // is overwritten only further down.
            val change = lat != mPutLngLatReq!!.lat || lon != mPutLngLatReq!!.lng
            var speed = location.speed
            // The provider speed is kept when it is positive, when there is no previous fix, or
            // when the point has not moved; otherwise speed is derived from the distance moved.
            if (speed > 0 || mPutLngLatReq!!.lat <= 0 || mPutLngLatReq!!.lng <= 0 || !change) {
                builder.append(speed.toInt()).append("km/h").append(" , ")
            } else {
                //计算距离(米)
                val distance = GPSUtil.calculateLineDistance(
                    lat,
                    lon,
                    mPutLngLatReq!!.lat,
                    mPutLngLatReq!!.lng
                )
                if (distance > 0) {//计算速度(公里/小时)
                    // For example, a 100 m step gives 100 / 1000 / 0.05 = 2 km/h; the distance is
                    // stored only when it is positive.
                    speed = distance / 1000 / 0.05f
                    if (speed < 1) {
                        speed = (1 + Math.random() * (11 - 1)).toFloat()
                    }
                    mPutLngLatReq!!.distance = distance.toInt()
                }
                builder.append("speed").append(speed.toInt()).append("km/h").append(" , ")
            }
            var bearing = location.bearing
            // A bearing from the previous point to the new one is computed only when the provider
            // gives none, a previous fix exists and the point moved; the label marks such a
            // derived value.
            if (bearing <= 0 && mPutLngLatReq!!.lat > 0 && mPutLngLatReq!!.lng > 0 && change) {
                bearing = GPSUtil.bearingBetweenLocations(
                    mPutLngLatReq!!.lat, mPutLngLatReq!!.lng,
                    lat, lon
                )
                builder.append("bearing")
            }
            builder.append(bearing).append("°")
            findViewById<AppCompatTextView>(R.id.lng_lat).text = builder
            mPutLngLatReq!!.lat = lat
            mPutLngLatReq!!.lng = lon
            mPutLngLatReq!!.time = DateUtil.getYYYY_MM_dd_HH_mm_ss(Date())
            mPutLngLatReq!!.speed = speed.toInt()
            // A bearing of 0 or less leaves the previously stored direction in place.
            if (bearing > 0) {
                mPutLngLatReq!!.direction = bearing.toInt()
            }
            mPutLngLatReq!!.satellites = location.satellites
            mPutLngLatReq!!.gpsAccuracyStatus = location.gpsAccuracyStatus
            mPutLngLatReq!!.provider = location.provider
            // A heartbeat is sent once every mHeartNumber location updates. The position itself is
            // sent on every update.
            if (++mHeartIndex >= mHeartNumber) {
                mHeartIndex = 0
                Cheoa.getSession().putHeart(mPutLngLatReq, this)
            }
            Cheoa.getSession()
                .putLngLat(mPutLngLatReq, this)
        } catch (e: Exception) {
            // An error in one update is only printed, and the next fix is processed normally.
            e.printStackTrace()
        }
    }

    override fun onLocationError(location: AMapLocation) {
        ToastUtil.error(
            this,
            "location error:${location.errorCode}>${location.errorInfo}"
        )
        // The coordinates line shows the error code and the error text, with a fixed explanatory
        // sentence replaced by a space.
        val builder = StringBuilder()
        builder.append(location.errorCode)
            .append("/")
            .append(
                location.errorInfo.replace(
                    "请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明,错误详细信息", " "
                )
            )
        findViewById<AppCompatTextView>(R.id.lng_lat).text = builder
    }

    override fun onResult(req: RequestWork, resp: ResponseWork) {
        super.onResult(req, resp)
        if (resp.isSuccess) {
            when (resp) {
                is GetLatestAppResp -> {
                    val data = resp.data
                    val appInfo = AppUtils.getAppInfo()
                    // The update dialog appears only when the server's code is higher than the
                    // installed versionCode; an equal or lower code does nothing.
                    if (appInfo != null && appInfo.versionCode < data.code) {
                        UpdateAppDialog().setLatestApp(
                            data
                        ).show(
                            supportFragmentManager,
                            "update_app"
                        )
                    }
                }
            }
        } else {
            // Any failed response, whichever request it answers, is shown as a toast.
            ToastUtil.error(this, resp.message)
        }
    }

    override fun run() {
        // isShown holds only while the panel is visible, so counting starts after showCard. On the
        // fourth tick hideCard exceeds 3, the panel hides, and oldValue is cleared so the same
        // card can be shown again.
        if (findViewById<FrameLayout>(R.id.cardLayout).isShown) {
            hideCard++
            if (hideCard > 3) {
                oldValue = ""
                hideCard = 0
                findViewById<FrameLayout>(R.id.cardLayout).visibility = View.GONE
            }
        }
        // The card reader is triggered on every tick, whether or not a card is on screen.
        TalreliaScanner.operate().openCardScanner()
        // Reposting keeps the loop alive until onDestroy removes the callback.
        mHandler?.postDelayed(this, 1000)
    }

    // Back key is ignored on this screen
    override fun onBackPressed() {}

    companion object {
        /**
         * Returns len bytes starting at offset as lowercase hex, two digits per byte.
         */
        fun byteArrayToHexString(
            context: Context,
            data: ByteArray?,
            offset: Int,
            len: Int
        ): String {
            return try {
                val stringBuilder = StringBuilder()
                var index = offset
                val end = len + offset
                while (index < end) {
                    // Bytes 0 to 15 get a leading zero, and negative bytes already give two digits
                    // through the 0xff mask; e.g. 0x0A gives 0a and -1 gives ff.
                    if (data!![index] in 0..15) {
                        stringBuilder.append(0)
                    }
                    stringBuilder.append(Integer.toHexString(data[index++].toInt() and 0xff))
                }
                // An index past the array end throws and is caught, so the caller gets an empty
                // string after a toast.
                return stringBuilder.toString()
            } catch (e: Exception) {
                ToastUtil.error(context, "byte:${e.message}")
                ""
            }
        }
    }
}
