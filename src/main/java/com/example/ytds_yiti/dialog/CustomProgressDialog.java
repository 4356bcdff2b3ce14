package com.example.ytds_yiti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;

/**
 * Loading dialog: a turning image above a short message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
            imageView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.progress_round));
        }
    }

    public void setMessage(String message) {
        TextView textView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        textView.setText(message);
    }
}
