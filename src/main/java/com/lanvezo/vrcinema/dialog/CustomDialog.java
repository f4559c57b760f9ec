/*
 * Builds a confirm dialog from the custom_dialog layout: a title view, a body frame the caller
 * fills, and two buttons whose text and click handlers the caller sets. Clicking a button only
 * runs the given listener; the dialog stays open unless that listener dismisses it.
 */
package com.lanvezo.vrcinema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvezo.vrcinema.R;

/**
 * Confirm dialog: a title, a custom body and a positive and a negative button.
 */
public class CustomDialog extends Dialog {

    private TextView titleView;
    private FrameLayout bodyLayout;
    private Button positiveBtn;
    private Button negativeBtn;

    public CustomDialog(Context context) {
        super(context);
        // Android accepts window features only before content is added, so this must come before
        // setContentView; it also removes the platform title bar, which is why setTitle is
        // overridden below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // The views exist only after setContentView, so these lookups must follow it.
        titleView = (TextView) findViewById(R.id.dialog_title);
        bodyLayout = (FrameLayout) findViewById(R.id.dialog_body);
        positiveBtn = (Button) findViewById(R.id.dialog_positive);
        negativeBtn = (Button) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view, since the window title was turned off.
        titleView.setText(title);
    }

    public void setCustomView(View view) {
        // Clearing first makes a second call replace the body instead of stacking views.
        bodyLayout.removeAllViews();
        bodyLayout.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(listener);
    }
}
