package com.cydavio.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Loading dialog showing a spinner.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /** The content is always the spinner; the given view is not used (LoadingDialog passes null). */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The caller's params still apply, now to the spinner.
        super.setContentView(new ProgressBar(getContext()), params);
    }
}
