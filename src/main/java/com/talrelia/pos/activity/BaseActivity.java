/*
 * Acts as the base for screens that call the API. Before the parent's initialization runs, it
 * fills the version fields of the shared UserApi object from the installed app's info. When a
 * response carries code -1, it shows the server message and calls a login hook that subclasses can
 * override. The login checks here report logged in for every tips value.
 */
package com.talrelia.pos.activity;

import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.talrelia.pos.R;
import com.talrelia.pos.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.model.BaseResp;
import com.work.util.ToastUtil;
import com.workstation.android.TakePhotoActivity;

public abstract class BaseActivity extends TakePhotoActivity {

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        setBackgroundColorResId(R.color.background_color);
    }

    @Override
    public void onInitValue() throws Exception {
        // The cast relies on the application having set a UserApi as the parameter object. Because
        // that object is shared, changes made here apply to every later request.
        UserApi paramObj = (UserApi) ApiClient.getApiConfig().getParamObj();
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        if (appInfo != null) {
            // The version text is the text_store_m_channel resource formatted with the version
            // name. When app info is unavailable, both fields keep their earlier values.
            paramObj.setVersion(getString(R.string.text_store_m_channel, appInfo.getVersionName()));
            paramObj.setVersionCode(appInfo.getVersionCode());
        }
        // The parent's onInitValue runs only after the version fields have been set.
        super.onInitValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean isLogin() {
        return isLogin(LoginTips.normal);
    }

    @Override
    public void onResult(RequestWork worker, ResponseWork result) throws Exception {
        super.onResult(worker, result);
        BaseResp resp = (BaseResp) result;
        // Code -1 shows a warning and starts the login hook. The isFinishing check skips both when
        // the activity is already closing.
        if (resp.getCode() == -1) {
            if (!isFinishing()) {
                ToastUtil.warning(this, resp.getMessage());
                launchLoginForResultActivity();
            }
        }
    }

    /**
     * This hook is empty by default, so without an override the code -1 case only shows the toast.
     */
    public void launchLoginForResultActivity() {

    }

    public void loginDialogTips() {

    }


    public enum LoginTips {
        dialog, launch, normal
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns true whatever tips value is passed, so isLogin() is true as well.
     */
    public boolean isLogin(LoginTips tips) {
        return true;
    }
}
