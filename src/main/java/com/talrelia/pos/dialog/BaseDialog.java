/*
 * Base for dialog fragments that find their layout by class name, size their window to a share of
 * the screen width, and run two setup hooks once. onCreateView inflates the layout and keeps its
 * root. onStart, which comes after it, sizes the window, applies the outside-touch setting and, on
 * its first call only, runs onInitView and then onInitValue, so subclasses can already look views
 * up there with findViewById.
 */
package com.talrelia.pos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog whose layout is named after its class (CardDialog -> dialog_card). Once shown it runs
 * onInitView, then onInitValue.
 */
public abstract class BaseDialog extends DialogFragment {
    private View mRootView;
    private boolean initialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // E.g. MyCardDialog loses its trailing Dialog, gets an underscore wherever a capital
        // follows a lower-case letter or digit, and ends up as dialog_my_card.
        String name = getClass().getSimpleName().replaceAll("Dialog$", "")
                .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        int layout = getResources().getIdentifier("dialog_" + name, "layout", requireContext().getPackageName());
        // getIdentifier gives 0 when no such layout exists; the dialog then has no view, and
        // findViewById must not be called.
        mRootView = layout == 0 ? null : inflater.inflate(layout, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // E.g. a widthRatio of 0.8 on a 1080-pixel-wide screen gives 864 pixels, while the height
        // follows the content.
        window.setLayout((int) (widthRatio() * getResources().getDisplayMetrics().widthPixels),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // onStart runs again each time the dialog comes back to the foreground, so the flag keeps
        // the hooks to one run per instance.
        if (!initialized) {
            initialized = true;
            onInitView();
            onInitValue();
        }
    }

    public void onInitView() {
    }

    public void onInitValue() {
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public Context getDialogContext() {
        return requireContext();
    }

    public float widthRatio() {
        return 1f;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }
}
