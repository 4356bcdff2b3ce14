package com.example.ytds_yiti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The brand gallery of the product screens, in their shared layout luru_layout.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
