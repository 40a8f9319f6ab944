/*
 * Turns decoded device events into Android broadcasts that only this application receives.
 * dispatchFrame picks an action from the event's arg1/arg2 pair, adds a status flag and, for
 * successful events, the payload, then sends the intent. broadcastWithExtras does the same for an
 * action and string extras chosen by the caller. The only state is the Application, which sends
 * the broadcasts and supplies the package name. The command senders write arg1 32, and the arg1 32
 * table here turns their arg2 codes back into actions when such an event is not ok.
 */
package com.talrelia.driver.broadcast;

import android.app.Application;
import android.content.Intent;

import com.talrelia.driver.TalreliaScanner;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.util.LogUtil;

import java.util.Map;

public class BroadcastDispatcher extends FrameDispatcher<Event> {

    /**
     * Kept for the dispatcher's whole lifetime; it supplies both sendBroadcast and the package
     * name that every intent is pinned to.
     */
    private Application application;

    public BroadcastDispatcher(Application application) {
        this.application = application;
    }

    /**
     * 分发消息事件
     */
    @Override
    public void dispatchFrame(Event event) {
        // Stays null when the arg1/arg2 pair matches no case, and a null intent means
        // dispatchFrame sends nothing at all.
        Intent intent = null;
        // arg1 selects the table: 32, 48 and 64 each have their own arg2 mapping, and any other
        // arg1 value leaves intent null, so nothing is broadcast.
        switch (event.getArg1()) {
            case 32:{
                // Successful arg1 32 events are dropped here, so broadcasts from this branch
                // always carry status false and never a data extra.
                if(event.isOk()){
                    return;
                }
                // These arg2 codes match the ones the command senders write, e.g. a failed
                // sendToPort485 (arg2 50) is broadcast as EVENT_PORT485.
                switch (event.getArg2()){
                    case 32:{
                        intent = new Intent(TalreliaScanner.EVENT_HARDWARE_VALIDATE);
                        break;
                    }
                    case 48:{
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_UPDATED);
                        break;
                    }
                    case 33:{
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_SET_CONFIG);
                        break;
                    }
                    case 51:{
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_GET_CONFIG);
                        break;
                    }
                    case 36:{
                        intent = new Intent(TalreliaScanner.EVENT_SCANNER_START_SCAN_CARD);
                        break;
                    }
                    case 49:{
                        intent = new Intent(TalreliaScanner.EVENT_PORT232);
                        break;
                    }
                    case 50:
                        intent = new Intent(TalreliaScanner.EVENT_PORT485);
                        break;
                    case 38:
                        intent = new Intent(TalreliaScanner.EVENT_SAM_APDU);
                        break;
                    case 35:
                        intent = new Intent(TalreliaScanner.EVENT_SAM_ACTIVE);
                        break;
                    case 39:
                        intent = new Intent(TalreliaScanner.EVENT_RFID_APDU);
                        break;
                    case 40:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYA);
                        break;
                    case 41:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYB);
                        break;
                    case 42:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_READ);
                        break;
                    case 43:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_WRITE);
                        break;
                    case 44:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_ADD_VALUE);
                        break;
                    case 45:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_MINUS_VALUE);
                        break;
                    case 46:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_COPY);
                        break;
                    case 47:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_SLEEP);
                        break;
                }
                break;
            }
            // Unlike the arg1 32 branch, events here are broadcast whether they succeeded or not,
            // so receivers must check the status extra before reading data.
            case 48: {
                // This table numbers arg2 on its own, so one action can sit under different codes
                // in the two tables: EVENT_SAM_APDU is 38 under arg1 32 but 37 here, and
                // EVENT_RFID_APDU is 39 there but 38 here.
                switch (event.getArg2()) {
                    case 34: {
                        intent = new Intent(TalreliaScanner.EVENT_SCANNER_CARD_DATA);
                        break;
                    }
                    case 37:{
                        intent = new Intent(TalreliaScanner.EVENT_SAM_APDU);
                        break;
                    }
                    case 35:{
                        intent = new Intent(TalreliaScanner.EVENT_SAM_ACTIVE);
                        break;
                    }
                    case 39:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYA);
                        break;
                    case 40:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYB);
                        break;
                    case 41:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_READ);
                        break;
                    case 42:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_WRITE);
                        break;
                    case 43:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_ADD_VALUE);
                        break;
                    case 44:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_MINUS_VALUE);
                        break;
                    case 45:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_COPY);
                        break;
                    case 46:
                        intent = new Intent(TalreliaScanner.EVENT_MIFARE_SLEEP);
                        break;
                    case 36:
                        intent = new Intent(TalreliaScanner.EVENT_SCANNER_ID_CARD_DATA);
                        break;
                    case -124:
                        intent = new Intent(TalreliaScanner.EVENT_SCANNER_START_SCAN_CARD);
                        break;
                    case 32: {
                        intent = new Intent(TalreliaScanner.EVENT_KEY);
                        break;
                    }
                    case 33: {
                        intent = new Intent(TalreliaScanner.EVENT_CAMERA_QRCODE);
                        break;
                    }
                    case -128:
                        intent = new Intent(TalreliaScanner.EVENT_HARDWARE_VALIDATE);
                        break;
                    case -127:
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_SET_CONFIG);
                        break;
                    case -125:
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_UPDATED);
                        break;
                    case -122:
                        intent = new Intent(TalreliaScanner.EVENT_SYSTEM_GET_CONFIG);
                        break;
                    case 38:
                        intent = new Intent(TalreliaScanner.EVENT_RFID_APDU);
                        break;
                    case 47:
                        intent = new Intent(TalreliaScanner.EVENT_PORT485);
                        break;
                    case 48:
                        intent = new Intent(TalreliaScanner.EVENT_PORT232);
                        break;
                }
                break;
            }
            // Only arg2 32, 33 and 34 produce a broadcast for arg1 64; any other code leaves
            // intent null.
            case 64:{
                switch (event.getArg2()){
                    case 32:
                        intent = new Intent(TalreliaScanner.EVENT_ECHO_TRADE);
                        break;
                    case 33:
                        intent = new Intent(TalreliaScanner.EVENT_ECHO_SELECT);
                        break;
                    case 34:
                        intent = new Intent(TalreliaScanner.EVENT_ECHO_OTHERS);
                        break;
                }
            }
        }
        if (intent != null) {

            LogUtil.debug("发送广播",intent.getAction());

            // status is always set, but data is added only on success, so a receiver that gets
            // status false finds no data extra.
            intent.putExtra("status", event.isOk());
            if (event.isOk()) {
                intent.putExtra("data", event.getData());
            }
            // 只发给本应用，卡数据不外泄
            intent.setPackage(application.getPackageName());

            application.sendBroadcast(intent);
        }
    }

    /**
     * 发送带额外数据的广播
     */
    @Override
    public void broadcastWithExtras(String action, boolean status, Map<String, String> extras) {
        Intent intent = new Intent(action);
        // A null map and an empty map are both skipped, which is what broadcast() in
        // FrameDispatcher relies on when it passes null.
        if(extras!=null&&!extras.isEmpty()){
            for (String key : extras.keySet()) {
                intent.putExtra(key,extras.get(key));
            }
        }
        // status is written after the extras, so it replaces any "status" key from the map: extras
        // {status="x"} with status true ends up as a boolean true extra.
        intent.putExtra("status", status);
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
    }

}
