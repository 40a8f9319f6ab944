/*
 * Keeps one shared CardDriver behind static methods, so callers never hold an instance themselves.
 * A caller first calls init with the device streams, frame length, application context and scanner
 * type. That call creates the singleton on first use and passes the settings to its driver. After
 * that, start, updateDevice and operate forward to that same driver, and they throw if init never
 * ran. The EVENT_ constants name Intent actions, and getFilter bundles them into one IntentFilter
 * for registering a receiver.
 */
package com.talrelia.driver;

import android.app.Application;
import android.content.IntentFilter;

import com.talrelia.driver.core.CardDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class TalreliaScanner {
    /**
     * Created by init and never cleared here; every forwarding method reaches it through
     * ensureInitialize.
     */
    private static TalreliaScanner instance;
    /**
     * Created together with the singleton, so there is only one driver; each init call configures
     * this same object rather than replacing it.
     */
    private CardDriver driverWorker = new CardDriver();
    //键盘事件
    public static final String EVENT_KEY = "com.talrelia.driver.event.key.CLICK";
    //摄像头扫描二维码
    public static final String EVENT_CAMERA_QRCODE = "com.talrelia.driver.event.camera.QRCODE";
    //硬件状态检测
    public static final String EVENT_HARDWARE_VALIDATE = "com.talrelia.driver.event.hardware.VALIDATE";
    //配置状态设置
    public static final String EVENT_SYSTEM_SET_CONFIG = "com.talrelia.driver.event.system.SET_CONFIG";
    //获取配置状态
    public static final String EVENT_SYSTEM_GET_CONFIG = "com.talrelia.driver.event.system.GET_CONFIG";
    //固件更新中
    public static final String EVENT_SYSTEM_UPDATING = "com.talrelia.driver.event.system.UPDATING";
    //固件更新成功
    public static final String EVENT_SYSTEM_UPDATED = "com.talrelia.driver.event.system.UPDATED";
    //读卡器返回的读卡信息
    public static final String EVENT_SCANNER_CARD_DATA = "com.talrelia.driver.event.scanner.CARD_DATA";
    //要求发起读卡动作
    public static final String EVENT_SCANNER_START_SCAN_CARD = "com.talrelia.driver.event.scanner.START_SCAN_CARD";
    //身份证读卡事件
    public static final String EVENT_SCANNER_ID_CARD_DATA = "com.talrelia.driver.event.scanner.ID_CARD_DATA";
    //SAM复位卡动作
    public static final String EVENT_SAM_ACTIVE = "com.talrelia.driver.event.sam.ACTIVE";
    //SAM APDU
    public static final String EVENT_SAM_APDU = "com.talrelia.driver.event.sam.APDU";
    //RFID中_CPU卡
    public static final String EVENT_RFID_APDU = "com.talrelia.driver.event.rfid.APDU";
    //RFID验证密钥A
    public static final String EVENT_MIFARE_VALIDATE_KEYA = "com.talrelia.driver.event.mifare.KEY_A";
    //RFID验证密钥B
    public static final String EVENT_MIFARE_VALIDATE_KEYB = "com.talrelia.driver.event.mifare.KEY_B";
    //RFID读取数据
    public static final String EVENT_MIFARE_READ = "com.talrelia.driver.event.mifare.READ";
    //RFID写入数据
    public static final String EVENT_MIFARE_WRITE = "com.talrelia.driver.event.mifare.WRITE";
    //RFID加值操作
    public static final String EVENT_MIFARE_ADD_VALUE = "com.talrelia.driver.event.mifare.ADD_VALUE";
    //RFID减值操作
    public static final String EVENT_MIFARE_MINUS_VALUE = "com.talrelia.driver.event.mifare.MINUS_VALUE";
    //RFID拷贝数据
    public static final String EVENT_MIFARE_COPY = "com.talrelia.driver.event.mifare.COPY";
    //RFID休眠
    public static final String EVENT_MIFARE_SLEEP = "com.talrelia.driver.event.mifare.SLEEP";
    //485串口透传
    public static final String EVENT_PORT485 = "com.talrelia.driver.event.serialport.PORT485";
    //232串口透传
    public static final String EVENT_PORT232 = "com.talrelia.driver.event.serialport.PORT232";
    //交易响应
    public static final String EVENT_ECHO_TRADE = "com.talrelia.driver.event.echo.TRADE";
    //选择响应
    public static final String EVENT_ECHO_SELECT = "com.talrelia.driver.event.echo.SELECT";
    //其他响应
    public static final String EVENT_ECHO_OTHERS = "com.talrelia.driver.event.echo.OTHERS";

    /**
     * Values for the logLevel argument of the seven-argument init, which passes the value to
     * CardDriver unchanged.
     */
    public static final int LOG_LEVEL_DEBUG = 1000;
    public static final int LOG_LEVEL_INFO = 1001;
    public static final int LOG_LEVEL_WARN = 1002;
    public static final int LOG_LEVEL_ERROR = 1003;

    /**
     * Set on every init call, even one that then fails, and returned as is by getScannerType; it
     * is not checked against TYPE_NORMAL or TYPE_IDCARD.
     */
    private static int SCANNER_TYPE;
    public static final int TYPE_NORMAL = 0x01;
    public static final int TYPE_IDCARD = 0x02;

    /**
     * Before the first init, instance is null and this throws NullPointerException with the given
     * message. After init has created the instance, this check passes even if that init returned
     * false, because the instance is assigned before the driver is set up.
     */
    private static void ensureInitialize() {
        Objects.requireNonNull(instance, "尚未初始化");
    }

    /**
     * 获取过滤器
     *
     * @return 过滤器
     */
    public static IntentFilter getFilter() {
        // A new filter is built on each call and holds every EVENT_ action declared above, 26 in
        // all, so one registration covers them all.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EVENT_KEY);
        intentFilter.addAction(EVENT_CAMERA_QRCODE);
        intentFilter.addAction(EVENT_HARDWARE_VALIDATE);
        intentFilter.addAction(EVENT_SYSTEM_SET_CONFIG);
        intentFilter.addAction(EVENT_SYSTEM_GET_CONFIG);
        intentFilter.addAction(EVENT_SYSTEM_UPDATING);
        intentFilter.addAction(EVENT_SYSTEM_UPDATED);
        intentFilter.addAction(EVENT_SCANNER_CARD_DATA);
        intentFilter.addAction(EVENT_SCANNER_START_SCAN_CARD);
        intentFilter.addAction(EVENT_SCANNER_ID_CARD_DATA);
        intentFilter.addAction(EVENT_SAM_ACTIVE);
        intentFilter.addAction(EVENT_SAM_APDU);
        intentFilter.addAction(EVENT_RFID_APDU);
        intentFilter.addAction(EVENT_MIFARE_VALIDATE_KEYA);
        intentFilter.addAction(EVENT_MIFARE_VALIDATE_KEYB);
        intentFilter.addAction(EVENT_MIFARE_READ);
        intentFilter.addAction(EVENT_MIFARE_WRITE);
        intentFilter.addAction(EVENT_MIFARE_ADD_VALUE);
        intentFilter.addAction(EVENT_MIFARE_MINUS_VALUE);
        intentFilter.addAction(EVENT_MIFARE_COPY);
        intentFilter.addAction(EVENT_MIFARE_SLEEP);
        intentFilter.addAction(EVENT_PORT485);
        intentFilter.addAction(EVENT_PORT232);
        intentFilter.addAction(EVENT_ECHO_TRADE);
        intentFilter.addAction(EVENT_ECHO_SELECT);
        intentFilter.addAction(EVENT_ECHO_OTHERS);
        return intentFilter;
    }

    /**
     * Returns the type from the latest init call, or 0 if init has never run, since a static int
     * defaults to zero.
     */
    public static int getScannerType() {
        return SCANNER_TYPE;
    }


    /**
     * 初始化
     */
    public static boolean init(int frameLength, InputStream is, OutputStream os, Application context, int type) {
        // Delegates with no logger and a logLevel of 9999, which is above every LOG_LEVEL_
        // constant.
        return init(frameLength, is, os, context, type, null, 9999);
    }

    /**
     * 初始化
     */
    public static boolean init(int frameLength, InputStream is, OutputStream os, Application context, int type, Loggers logger, int logLevel) {
        try {
            // Assigned before anything that can throw, so the type changes even when
            // initialization fails.
            SCANNER_TYPE = type;
            // The outer test skips the lock once the instance exists. The inner test, run under
            // the class lock, stops two threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized (TalreliaScanner.class) {
                    if (instance == null) {
                        instance = new TalreliaScanner();
                    }
                }
            }
            // Runs on every init, so a repeated call hands new streams and settings to the
            // existing driver.
            instance.driverWorker.init(frameLength, is, os, context, logger, logLevel);
            return true;
        } catch (Exception e) {
            // Any exception from setup becomes a false return; with a null logger, nothing is
            // recorded here.
            if (logger != null) {
                logger.error("初始化失败", e.getMessage(), e);
            }
            return false;
        }
    }

    /**
     * 固件更新专用，更新固件时，启用此方法
     */
    public static boolean updateDevice(byte[] buffer) {
        // Driver exceptions are not caught, so true only means the call finished without throwing.
        ensureInitialize();
        instance.driverWorker.updateDevice(buffer);
        return true;
    }

    /**
     * start
     */
    public static boolean start() {
        // Must follow init; like updateDevice, it reports failure only by throwing.
        ensureInitialize();
        instance.driverWorker.start();
        return true;
    }


    /**
     * 获取操作集合
     *
     * @return 操作集合
     */
    public static CardDriver.CardOperations operate() {
        // Hands out the driver's operations object; calling this before init throws instead.
        ensureInitialize();
        return instance.driverWorker.getOperations();
    }

    /**
     * Private, so init is the only way an instance is created.
     */
    private TalreliaScanner() {
    }

}
