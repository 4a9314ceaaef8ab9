/*
 * A GridView that measures to the full height of all its rows, for use inside scrolling parents.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView {
	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onMeasure(int measureSpec, int extMeasureSpec) {
		// MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(measureSpec, expandSpec);
	}
}
