/*
 * Wraps the platform progress dialog so callers set the maximum once and then push the running
 * count; both methods forward straight to the platform setters.
 */
package com.pelnofen.facedemo.widget;

import android.content.Context;

/**
 * Progress dialog with a horizontal bar, counting processed items against a maximum.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        // The style is set in the constructor so it is in place before the dialog is first shown.
        setProgressStyle(STYLE_HORIZONTAL);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public void refreshProgress(int progress) {
        setProgress(progress);
    }
}
