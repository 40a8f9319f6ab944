/*
 * Stand-in for the vendor's base activity library (not served by any registry). It shows the
 * layout named after the class (MainActivity -> activity_main), then runs onInitView and
 * onInitValue.
 */
package com.workstation.android;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;

public abstract class TakePhotoActivity extends AppCompatActivity implements OnResultDataListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!isShowTitleBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        String name = getClass().getSimpleName().replaceAll("Activity$", "")
                .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        setContentView(getResources().getIdentifier("activity_" + name, "layout", getPackageName()));
        try {
            onInitView();
            onInitValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void onInitView() throws Exception {
    }

    public void onInitValue() throws Exception {
    }

    public boolean isShowTitleBar() {
        return true;
    }

    public void setBackgroundColorResId(int resId) {
        findViewById(android.R.id.content).setBackgroundResource(resId);
    }

    @Override
    public void onResult(RequestWork req, ResponseWork resp) throws Exception {
    }
}
