/*
 * Shows a scanned value with a type label and an icon, and closes itself 3 seconds after the last
 * value arrives. A value or type set before the views and handler exist is only stored, then
 * applied in onInitValue. checkRepeat compares an incoming value with the current one to decide
 * whether the repeat marker shows.
 */
package com.talrelia.pos.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.pos.R;

public class CardDialog extends BaseDialog {

    private TextView mContent;
    private View mRepeat;
    private boolean isRepeat;
    private Handler mHandler;
    private String val, type;
    private TextView mType;
    private ImageView mIcon;

    @Override
    public void onInitView() {
        super.onInitView();
        mContent = (TextView) findViewById(R.id.content);
        mRepeat = findViewById(R.id.repeat);
        mType = (TextView) findViewById(R.id.type);
        mIcon = (ImageView) findViewById(R.id.icon);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        // Any message on this main-thread handler clears the handler and the stored value, then
        // closes the dialog. After that, a later checkRepeat finds no match.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mHandler = null;
                val = null;
                CardDialog.this.dismiss();
            }
        };
        // This applies the value and type that were stored before initialization.
        setVal(val);
        setType(this.type);
    }

    /**
     * Call this before setVal with the same new value, because setVal overwrites val. For example,
     * scanning "A" twice within 3 seconds makes the second check true. The argument must not be
     * null.
     */
    public void checkRepeat(String val) {
        isRepeat = val.equals(this.val);
    }

    public void setVal(String val) {
        this.val = val;
        if (mContent != null && mHandler != null) {
            mRepeat.setVisibility(isRepeat ? View.VISIBLE : View.GONE);
            mContent.setText(val);
            // Removing the pending message restarts the 3000 ms timer, so each new value extends
            // how long the dialog stays open.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setType(String type) {
        this.type = type;
        if (mType != null && mHandler != null) {
            mType.setText(type);
            // The type is compared with the text_type_4 string to choose the icon, so it must be
            // non-null here.
            if (type.equals(getString(R.string.text_type_4))) {
                mIcon.setImageResource(R.mipmap.my_sch_order);
            } else {
                mIcon.setImageResource(R.mipmap.icon_scan_code);
            }
        }
    }

    @Override
    public float widthRatio() {
        return 0.6f;
    }
}
