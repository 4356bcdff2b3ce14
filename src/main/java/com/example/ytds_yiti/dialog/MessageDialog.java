/*
 * Modal notice dialog showing a title, a time and HTML-formatted content, dismissed by clicking
 * its back text view.
 */
package com.example.ytds_yiti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.example.ytds_yiti.R;

public class MessageDialog extends Dialog {
    public MessageDialog(final Context context, String title, String time, String content) {
        super(context, R.style.MessageDialog);
        setContentView(R.layout.dialog_gonggao);

        // Touches outside the dialog do not close it; the back view's click listener dismisses it.
        setCanceledOnTouchOutside(false);

        // These lookups come after setContentView, which they need in order to find the layout's
        // views.
        final TextView tv_title = (TextView) findViewById(R.id.dialog_title);
        final TextView tv_time = (TextView) findViewById(R.id.dialog_time);
        final TextView tv_content = (TextView) findViewById(R.id.dialog_content);
        final TextView tv_back = (TextView) findViewById(R.id.aboutwe_back);

        tv_title.setText(title);
        tv_time.setText(time);
        // Content goes through Html.fromHtml, so its tags become formatting rather than showing as
        // text.
        tv_content.setText(Html.fromHtml(content));

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
