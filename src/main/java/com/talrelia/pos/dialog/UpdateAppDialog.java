/*
 * Starts an app package download as soon as the dialog initializes. It uses the URL of the release
 * passed to setLatestApp, which must therefore be called before the dialog is shown. Touching
 * outside the dialog does not close it.
 */
package com.talrelia.pos.dialog;

import android.view.View;

import com.work.api.open.model.client.OpenLatestApp;
import com.work.download.DownloadService;

public class UpdateAppDialog extends BaseDialog implements View.OnClickListener {

    private OpenLatestApp mLatestApp;

    @Override
    public void onInitView() {
        super.onInitView();

    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        // The download starts here, and mLatestApp must already be set.
        DownloadService.intentDownloadService(getDialogContext(), mLatestApp.getAppUrl());
    }

    public UpdateAppDialog setLatestApp(OpenLatestApp latestApp) {
        mLatestApp = latestApp;
        return this;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public float widthRatio() {
        return 0.7f;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
}
