/*
 * A ScrollView that passes each scroll position change on to one optional listener, after the
 * normal ScrollView handling has run.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {
    private OnScrollChanged onScrollViewChangedListener;

    public ScrollViewExt(Context context) {
        this(context, null);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnScrollChanged(OnScrollChanged onScrollViewChangedListener) {
        this.onScrollViewChangedListener = onScrollViewChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollViewChangedListener != null) {
            onScrollViewChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
