/*
 * A Gallery in which a drag pans an enlarged MultiTouchImageView and passes to the gallery once
 * the image's edge is reached. A horizontal fling above a small velocity steps one item through
 * the D-pad key handling. On finger lift, a gap above or below an enlarged image starts a fling
 * back. Touches reach both a touch listener and this class's own gesture detector.
 */
package com.calleren.myapp.widget.mygallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import unnamed.OnActionListener;
import unnamed.DisplayUtil;
import unnamed.GalleryTouchListener;
import unnamed.GalleryGestureListener;

public class MyGestureGallery extends Gallery {
	private Context m_context;
	private int scrollSlop = DisplayUtil.dpToPx(5);
	private int flingVelocity = 8;
	private GestureDetector gestureDetector;
	public OnActionListener selectListener = null;
	private MultiTouchImageView selectedImage;

	public MyGestureGallery(Context c) {
		super(c);
		m_context = c;
		initGallery();
	}

	public MyGestureGallery(Context c, AttributeSet s) {
		super(c, s);
		m_context = c;
		initGallery();
	}

	public MyGestureGallery(Context c, AttributeSet s, int i) {
		super(c, s, i);
		m_context = c;
		initGallery();
	}

	public static MultiTouchImageView getSelectedImage(
			MyGestureGallery gallery) {
		return gallery.selectedImage;
	}

	public static void setSelectedImage(MyGestureGallery gallery,
			MultiTouchImageView image) {
		gallery.selectedImage = image;
	}

	private void initGallery() {
		setAnimation(null);
		gestureDetector = new GestureDetector(m_context,
				new GalleryGestureListener(this, (byte) 0));
		setOnTouchListener(new GalleryTouchListener(this));
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean b = true;
		// velocityX above 8 sends DPAD_LEFT, which moves to the previous item, and below -8 sends
		// DPAD_RIGHT, which moves to the next; slower flings return false.
		if (velocityX > flingVelocity)
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		else if (velocityX < -flingVelocity)
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		else {
			b = false;
		}
		return b;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View v = getSelectedView();
		if (v instanceof MultiTouchImageView) {
			selectedImage = (MultiTouchImageView) v;
			float[] values = new float[9];
			selectedImage.getImageMatrix().getValues(values);
			float imageWidth = selectedImage.getScale() * selectedImage
					.getImageWidth();
			float imageHeight = selectedImage.getScale() * selectedImage
					.getImageHeight();
			// Only an image enlarged past the view in either direction is panned; otherwise the
			// gallery scrolls.
			if ((int) imageWidth > selectedImage.viewWidth
					|| (int) imageHeight > selectedImage.viewHeight) {
				float right = values[Matrix.MTRANS_X] + imageWidth;
				Rect rect = new Rect();
				selectedImage.getGlobalVisibleRect(rect);
				// A leftward drag goes to the gallery while the image view is still offset inside
				// it or its right edge is already inside the view. Otherwise the image pans: with
				// viewWidth 1080, scaled width 1600 and translation -300, right is 1300, so it
				// moves.
				if (distanceX > 0) {
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (right < selectedImage.viewWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						selectedImage.translateBy(-distanceX, -distanceY);
					}
				} else if (distanceX < 0) {
					if (rect.right < selectedImage.viewWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (values[Matrix.MTRANS_X] > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						selectedImage.translateBy(-distanceX, -distanceY);
					}
				}
			} else {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View v = getSelectedView();
			if (v instanceof MultiTouchImageView) {
				selectedImage = (MultiTouchImageView) v;
				float imageWidth = selectedImage.getScale() * selectedImage
						.getImageWidth();
				float imageHeight = selectedImage.getScale() * selectedImage
						.getImageHeight();
				if ((int) imageWidth > selectedImage.viewWidth
						|| (int) imageHeight > selectedImage.viewHeight) {
					float[] values = new float[9];
					selectedImage.getImageMatrix().getValues(values);
					// For a gap of 50 above the image, startFling(-50) is called.
					float top = values[Matrix.MTRANS_Y];
					float bottom = imageHeight + top;
					if (top > 0) {
						selectedImage.startFling(-top);
					}
					if (bottom < selectedImage.viewHeight) {
						selectedImage.startFling(selectedImage.viewHeight
								- bottom);
					}
				}
			}
			break;
		default:
		}
		// The event still reaches the Gallery after the detector and the edge check.
		return super.onTouchEvent(event);
	}
}
