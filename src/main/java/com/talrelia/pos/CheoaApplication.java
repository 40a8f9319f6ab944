/*
 * Sets up process-wide state when the app starts. It first initializes the shared-preferences
 * helper. It then registers the API client configuration: the host name from BuildConfig and a
 * UserApi parameter object whose store is fixed. Finally it opens a serial port and starts the
 * scanner driver over that port's streams. The UserApi object registered here is later read and
 * filled in by activities.
 */
package com.talrelia.pos;

import android.content.Context;

import android_serialport_api.SerialPort;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.talrelia.driver.Loggers;
import com.talrelia.driver.TalreliaScanner;
import com.talrelia.pos.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.io.File;

public class CheoaApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        SharedUtils.init(this);
        // This must run before any activity reads ApiClient.getApiConfig(), because BaseActivity
        // casts its parameter object to UserApi.
        onChannel();

        try {
            /*串口设备建立*/
            String path = "/dev/ttyHSL1";//如果扫码头不通用，这里可以设成变量到配置文件操作
            int scannerType = TalreliaScanner.TYPE_NORMAL;
            int baudRate = 230400;
            // The device is opened at 230400 baud with flags 0. Any exception thrown here or by
            // init is caught below, so start-up continues without a scanner.
            SerialPort serialPort = new SerialPort(new File(path), baudRate, 0);
            // The driver gets a buffer size of 20480 and the port's input and output streams.
            // Driver errors are logged and their tag is shown as an error toast.
            TalreliaScanner.init(20480, serialPort.getFis(), serialPort.getFos(), this, scannerType, new Loggers() {
                @Override
                public void error(String tag, String msg, Throwable e) {
                    SLog.e("TalreliaScanner error>>" + msg + ">" + e);
                    ToastUtil.error(CheoaApplication.this, tag);
                }

                @Override
                public void debug(String tag, String msg) {

                }

                @Override
                public void info(String tag, String msg) {

                }
            }, TalreliaScanner.LOG_LEVEL_DEBUG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onChannel() {
        UserApi paramObj = new UserApi();
        // Every request built from this config shares this one parameter object.
        paramObj.setStore("r_pos");
        ApiClient.setApiConfig(new ApiClient.ApiConfig().setHostName(BuildConfig.HOST_NAME)
                .setParamObj(paramObj));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
