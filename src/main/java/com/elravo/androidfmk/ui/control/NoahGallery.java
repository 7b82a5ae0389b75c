/*
 * A Gallery with no behaviour of its own; both constructors forward to Gallery, the two-argument
 * one being the form layout inflation calls.
 */
package com.elravo.androidfmk.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture strip of CbImageShow and CbImageBigShowActivity (id img_gallery in their layouts).
 */
public class NoahGallery extends Gallery {

	public NoahGallery(Context context) {
		super(context);
	}

	public NoahGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
