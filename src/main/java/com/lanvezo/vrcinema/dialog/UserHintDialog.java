/*
 * Builds a small hint dialog in code: a vertical layout holding the message text and a "知道了"
 * button that closes the dialog.
 */
package com.lanvezo.vrcinema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a message to the user with one button that closes it.
 */
public class UserHintDialog extends Dialog {

    public UserHintDialog(Context context, String message) {
        super(context);
        setTitle("提示");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px and 1.5 gives 24;
        // the cast truncates any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Button ok = new Button(context);
        ok.setText("知道了");
        // Clicking the button only dismisses the dialog; no result goes back to the caller.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
