/*
 * Shows the bitmap passed to the constructor and closes when the image is tapped.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.torrenia.ddp.R;

public class DisplayImageDialog extends Dialog {

    private ImageView imageView;
    private Bitmap bitmap;

    public DisplayImageDialog(Context context, Bitmap bmp) {
        super(context, R.style.style_define_dialog);
        setContentView(R.layout.display_image_dialog);
        // The bitmap is stored before initViews because initViews reads this field to fill the
        // ImageView.
        bitmap = bmp;
        initViews();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.display_image);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
