/*
 * A ViewGroup that flows its children, which are tag views plus one EditText, into wrapping rows
 * and sizes itself to fit. onMeasure measures each child at its natural size and calls
 * layoutItems(false) for the height and, when maxRows and scrollView are set, to resize that
 * scroll view; onLayout calls layoutItems(true) to place the children. selectedItems maps each tag
 * view's tag to its InputItem, and toggleItem selects a tag on the first tap and removes it on the
 * second. The width is computed once and then reused.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calleren.myapp.R;

import java.util.HashMap;

import unnamed.OnActionListener;
import unnamed.AppContext;
import unnamed.DisplayUtil;
import unnamed.InputItem;
import unnamed.ResourceUtil;
import unnamed.FocusScrollTask;
import unnamed.LayoutAdjustTask;
import unnamed.InputClickListener;
import unnamed.TagClickListener;
import unnamed.ContainerClickListener;
import unnamed.InputKeyListener;
import unnamed.InputTextWatcher;

public class SelectInputContainer extends ViewGroup {
	int maxRows, minHeight, itemHeight, itemSpacing;
	String hintText;
	public EditText inputView;
	public ScrollView scrollView;
	ViewGroup.LayoutParams itemLayoutParams;
	public HashMap selectedItems = null;
	private LayoutInflater inflater;
	public Context context;
	InputItem activeItem = null;
	public OnActionListener changeListener = null;
	Runnable focusTask = new FocusScrollTask(this);
	Runnable layoutTask = new LayoutAdjustTask(this);
	View.OnClickListener inputClickListener = new InputClickListener(this);
	View.OnClickListener tagClickListener = new TagClickListener(this);
	int cachedWidth = 0;

	public SelectInputContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxRows = 0;
		minHeight = 0;
		hintText = "";
		itemHeight = DisplayUtil.dpToPx(32);
		itemSpacing = DisplayUtil.dpToPx(4);
		itemLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
		inputView = null;
		selectedItems = new HashMap();
		this.context = context;
		inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
		inputView = new EditText(this.context);
		inputView.setBackgroundResource(0);
		inputView.setMaxLines(1);
		// Input type 3 is the phone class, and the filter caps the text at 11 characters.
		inputView.setInputType(3);
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		inputView.setTextSize(15.0F);
		inputView.setHintTextColor(ResourceUtil.getColor(R.color.light_gray));
		inputView.setCursorVisible(true);
		addView(this.inputView);
		inputView.setOnKeyListener(new InputKeyListener(this));
		inputView.addTextChangedListener(new InputTextWatcher(this));
		setOnClickListener(new ContainerClickListener(this));
	}

	/**
	 * Walks the children left to right, wrapping when the next child plus itemSpacing would pass
	 * the measured width, and returns the total height; with force it also lays each child out.
	 * Example: width 300, spacing 4, three children 100 wide: the third needs 208 + 100 + 4 = 312
	 * > 300, so it starts row 2.
	 */
	private int layoutItems(boolean force) {
		int width = getMeasuredWidth();
		// Before the first measure pass the measured width is still 0, so the height comes back as
		// 0.
		if (width <= 0) {
			return 0;
		}
		if (minHeight <= 0) {
			minHeight = getSuggestedMinimumHeight();
		}
		int count = getChildCount();
		int maxRow = 1;
		int w = 0;
		int yPos = itemSpacing * 2;
		int boundHeight = 0;
		int maxInnerWidth = 0;
		int height = 0;
		int boundWidth = 0;
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			boundWidth = child.getMeasuredWidth();
			if (w + boundWidth + itemSpacing > width) {
				if (maxInnerWidth < w + itemSpacing)
					maxInnerWidth = w + itemSpacing;
				++maxRow;
				w = 0;
				height = child.getMeasuredHeight();
				if (i == count - 1) {
					boundHeight += height + itemSpacing;
					yPos += height - itemSpacing;
				} else {
					// Adds two spacings to height first, then adds that sum to boundHeight.
					boundHeight += height += itemSpacing * 2;
					yPos += height;
				}
			} else if (boundHeight <= 0) {
				if (i == count - 1) {
					height = itemHeight;
					yPos = itemSpacing * 2;
				}
				if (height == 0)
					height = child.getMeasuredHeight() + itemSpacing;
				if (inputView.getMeasuredHeight() > 0)
					if ((maxRows > 0) && (maxRow >= maxRows))
						boundHeight = itemSpacing * 2
								+ inputView.getMeasuredHeight();
					else
						boundHeight = itemSpacing
								+ inputView.getMeasuredHeight();
				else if ((maxRows > 0) && (maxRow >= maxRows))
					boundHeight = itemSpacing * 2 + height;
				else
					boundHeight = itemSpacing + height;
			}
			if (force)
				child.layout(w, yPos, w + boundWidth + itemSpacing, yPos
						+ ((i == count - 1) ? child.getMeasuredHeight()
								: height) - itemSpacing);
			w += boundWidth + itemSpacing;
		}
		// Two spacings of bottom padding, after which the height is raised to minHeight when it is
		// smaller.
		boundHeight += itemSpacing * 2;
		if ((minHeight > 0) && (minHeight > boundHeight))
			boundHeight = minHeight;
		// Only the measure pass records the widest wrapped row as the width that onMeasure
		// reports.
		if ((!force) && (maxInnerWidth != 0))
			cachedWidth = maxInnerWidth;
		if ((!force) && (maxRows > 0) && (scrollView != null)) {
			ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			if (maxRow >= maxRows) {
				if (maxRow > maxRows)
					boundHeight += itemSpacing;
				// Caps the scroll view at maxRows rows: with maxRows 3, itemHeight 32 and spacing
				// 4, this is 96 + 4*4 = 112 when exactly full and 96 + 4*8 = 128 once the rows
				// overflow.
				params.height = (maxRows * itemHeight + (maxRows + 1)
						* ((maxRow > maxRows) ? itemSpacing * 2 : itemSpacing));
			} else {
				// With fewer rows than the cap, the scroll view returns to the top (33 is
				// FOCUS_UP) and grows to fit the rows, never below boundHeight.
				scrollView.fullScroll(33);
				scrollView.scrollTo(0, 0);
				params.height = (maxRow * itemHeight + (maxRow + 1)
						* itemSpacing * 2);
				if (params.height < boundHeight) {
					params.height = boundHeight;
				}
			}
			scrollView.setLayoutParams(params);
			scrollView.post(layoutTask);
		}
		return boundHeight;
	}

	/**
	 * Only clears the flag; callers replace or null activeItem themselves.
	 */
	private void clearActive() {
		if (this.activeItem != null) {
			this.activeItem.selected = false;
		}
	}

	private void updateHint() {
		if ((this.selectedItems != null) && (this.selectedItems.size() > 0)) {
			this.inputView.setHint("点击输入");
		} else {
			this.inputView.setHint(this.hintText);
		}
	}

	public void addView(View view) {
		super.addView(view);
	}

	public final void toggleItem(View toggle) {
		if (toggle != null) {
			InputItem item = (InputItem) this.selectedItems
					.get(toggle.getTag());
			if (item != null) {
				if (!item.selected) {
					clearActive();
					this.activeItem = item;
					item.selected = true;
					// First tap: the previous active item is deselected, its delete icon shows (0
					// is VISIBLE), and it switches to the selected background with white text.
					toggle.findViewById(R.id.container_input_del)
							.setVisibility(0);
					toggle.setBackgroundResource(R.drawable.widgetview_contial_item_s);
					((TextView) toggle
							.findViewById(R.id.container_input_text))
							.setTextColor(ResourceUtil.getColor(R.color.white));
				} else {
					// Second tap drops the tag from the map, clears activeItem when the tag equals
					// the active item's boxed hashCode, reports action 2 with the removed
					// InputItem, then refreshes the hint and removes the view.
					Object akey = toggle.getTag();
					InputItem data = (InputItem) this.selectedItems.remove(akey);
					boolean isActive = (this.activeItem != null)
							&& (akey.equals(Integer
									.valueOf(this.activeItem.hashCode())));
					if (isActive) {
						this.activeItem = null;
					}
					if (this.changeListener != null) {
						this.changeListener.onAction(2, data);
					}
					updateHint();
					removeView(toggle);
				}
			}
		}
	}

	public final void focusInput() {
		if (this.inputView != null) {
			if (this.scrollView != null) {
				// focusTask runs after the focus change below, and the keyboard is requested
				// through the application-wide context.
				this.scrollView.post(this.focusTask);
			}
			this.inputView.requestFocus();
			((InputMethodManager) AppContext.context
					.getSystemService("input_method"))
					.showSoftInput(this.inputView, 0);
		}
	}

	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
		layoutItems(true);
	}

	protected void onMeasure(int hSpec, int wSpec) {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// measure(0, 0) passes UNSPECIFIED specs, so each child takes its natural size.
			child.measure(0, 0);
		}
		int h = layoutItems(false);
		// 1073741824 is MeasureSpec.EXACTLY, which fixes the height to h.
		int height = MeasureSpec.makeMeasureSpec(h, 1073741824);
		// hSpec, the first parameter, is the width spec: the first pass lets the superclass
		// measure and caches the result, falling back to the spec size, and later passes reuse
		// cachedWidth.
		if (this.cachedWidth <= 0) {
			super.onMeasure(hSpec, height);
			this.cachedWidth = getMeasuredWidth();
			if (this.cachedWidth <= 0)
				this.cachedWidth = MeasureSpec.getSize(hSpec);
		} else {
			setMeasuredDimension(this.cachedWidth, height);
		}
	}

	public void removeAllViews() {
		int len = getChildCount();
		removeViews(0, len - 1);
		this.selectedItems.clear();
		clearActive();
		this.activeItem = null;
		updateHint();
	}
}
