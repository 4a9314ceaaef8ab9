/*
 * An ImageView that draws a bitmap through baseMatrix followed by supMatrix, clamping zoom between
 * minScale and maxScale and panning by translation. setImageBitmap records the image size, derives
 * fitScale and maxScale and applies a first zoom; zoom and fling animations are posted to mHandler
 * as tasks given this view. Every draw re-centres or edge-snaps the image through keepInBounds.
 */
package com.calleren.myapp.widget.mygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import unnamed.DisplayUtil;
import unnamed.ZoomAnimationTask;
import unnamed.FlingAnimationTask;

public class MultiTouchImageView extends ImageView {
	private int imageWidth, imageHeight;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix supMatrix = new Matrix();
	private final Matrix tempMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private float fitScale;
	float minScale;
	protected Bitmap bitmap = null;
	int unusedX = -1;
	int unusedY = -1;
	float maxScale = 2.0F;
	public int viewWidth = DisplayUtil.screenWidth;
	public int viewHeight = DisplayUtil.screenHeight;
	public Handler mHandler = new Handler();
	public float animationOffset = 0.0F;

	public MultiTouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * On each enabled axis, centres the image when it is smaller than the view, otherwise shifts
	 * it so no gap shows at an edge. Example: view height 1000 and image height 600 at top 100
	 * give deltaY = 200 - 100 = 100.
	 */
	private void keepInBounds(boolean x, boolean y) {
		if (bitmap != null) {
			Matrix m = getDisplayMatrix();
			RectF rect = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);
			float height = rect.height();
			float width = rect.width();
			float deltaX = 0.0F;
			float deltaY = 0.0F;
			if (y) {
				int screenHeight = getHeight();
				if (height < screenHeight)
					deltaY = (screenHeight - height) / 2.0F - rect.top;
				else if (rect.top > 0.0F)
					deltaY = -rect.top;
				else if (rect.bottom < screenHeight)
					deltaY = getHeight() - rect.bottom;
			}
			if (x) {
				int screenWidth = getWidth();
				if (width < screenWidth)
					deltaX = (screenWidth - width) / 2.0F - rect.left;
				else if (rect.left > 0.0F)
					deltaX = -rect.left;
				else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
				}
			}
			translateBy(deltaX, deltaY);
			setImageMatrix(getDisplayMatrix());
		}
	}

	/**
	 * Reuses tempMatrix, so the returned matrix is overwritten by the next call.
	 */
	private Matrix getDisplayMatrix() {
		this.tempMatrix.set(this.baseMatrix);
		this.tempMatrix.postConcat(this.supMatrix);
		return this.tempMatrix;
	}

	protected final void startFling(float velocityY) {
		this.animationOffset = 0.0F;
		long t = System.currentTimeMillis();
		FlingAnimationTask flingAnim = new FlingAnimationTask(this, t,
				velocityY / 200.0F);
		mHandler.post(flingAnim);
	}

	public final void translateBy(float deltaX, float deltaY) {
		supMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	public final void zoomAt(float scale, float centerX, float centerY) {
		if (scale > maxScale)
			scale = maxScale;
		else if (scale < minScale) {
			scale = minScale;
		}
		// The ratio to the current scale is applied around the centre: going from 2 to 1 posts
		// 0.5.
		float mscale = scale / getScale();
		supMatrix.postScale(mscale, mscale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		keepInBounds(true, true);
	}

	public final void animateZoom(float scale, float x, float y, float rate) {
		if (rate > 0.0F) {
			// The task gets (target - current) / rate, e.g. 0.1 for going from 1 to 2 at rate 10.
			float delta = (scale - getScale()) / rate;
			float oldScale = getScale();
			long t = System.currentTimeMillis();
			ZoomAnimationTask zoomAnim = new ZoomAnimationTask(this, rate, t,
					oldScale, delta, x, y);
			this.mHandler.post(zoomAnim);
		} else {
			zoomAt(scale, x, y);
		}
	}

	public final float getScale() {
		supMatrix.getValues(matrixValues);
		// Reads supMatrix's X scale, and as a side step recomputes minScale as half the view width
		// over the image width: 1080 / 2 / 540 = 1.0.
		minScale = (float) viewWidth / 2 / imageWidth;
		return matrixValues[0];
	}

	public final float getFitScale() {
		return fitScale;
	}

	public final int getImageWidth() {
		return imageWidth;
	}

	public final int getImageHeight() {
		return imageHeight;
	}

	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void onDraw(Canvas canvas) {
		// Horizontal bounds apply only while the scaled image fits the view width, so wider images
		// can pan; vertical bounds apply only when it fits the height.
		boolean keepY = getScale() * imageHeight <= viewHeight;
		if (getScale() * imageWidth > viewWidth)
			keepInBounds(false, keepY);
		else
			keepInBounds(true, keepY);
		super.onDraw(canvas);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KEYCODE_BACK; the first press is consumed.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		imageHeight = bm.getHeight();
		imageWidth = bm.getWidth();
		bitmap = bm;
		fitScale = Math.min((float) viewWidth / imageWidth,
				(float) viewHeight / imageHeight);

		if ((imageWidth < viewWidth) || (imageHeight < viewHeight)) {
			maxScale = Math.max((float) viewWidth / imageWidth,
					(float) viewHeight / imageHeight);
		}
		// Shrinks to fitScale when already larger, or enlarges a small image whose longer side
		// exceeds a third of the view. Example: view 1080x1920 and image 600x400 give 600 > 360,
		// so f = min(1.8, 4.8) = 1.8.
		float f = 1.0F;
		if (getScale() > fitScale) {
			f = fitScale;
		} else if ((imageWidth < viewWidth) && (imageHeight < viewHeight)) {
			if ((imageWidth > imageHeight) ? (imageWidth > viewWidth / 3) : (imageHeight > viewHeight / 3)) {
				f = Math.min((float) viewWidth / imageWidth,
						(float) viewHeight / imageHeight);
			}
		}

		animateZoom(f, viewWidth / 2, viewHeight / 2, 0.0F);
	}
}
