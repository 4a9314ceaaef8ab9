/*
 * Builds a single-line text input that shows how many characters are left, for subclasses to reuse
 * through the protected fields. onCreate inflates the layout, attaches a text watcher that
 * recounts on every change, and asks for the soft keyboard after 200 ms. setAllowNumLength turns
 * the counter and the length filter on or off together. setText fills the field, places the cursor
 * within m_maxLength and records the text that setAllowNumLength uses for its count.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.tools.Function;

public class View_PublicInputTextCount extends SuperView
{
	protected String m_str_inputText;
	protected String m_str_inputText_Temp;
	TextView m_tv_allowNum;
	protected EditText m_et_input;
	protected Button m_btn_save;

	protected UiProperty m_bindEntityActivity;
	/**
	 * The limit is 50 by default; a subclass can change it through setAllowNumLength.
	 */
	protected int m_maxLength = 50;
	public boolean m_postHttpServer = true;

	/**
	 * True while the counter is visible; the watcher updates the count only then.
	 */
	boolean m_isAlloNumberLenght = true;

	public View_PublicInputTextCount(UiProperty entity)
	{
		super(entity);
		this.m_bindEntityActivity = entity;
	}

	@Override
	public void onCreate(Object obj)
	{
		setContentView(R.layout.widgetview_input_view_filter);
		initConView();
	}

	private void initConView()
	{
		m_et_input = (EditText) findViewById(R.id.widgetview_public_input_text);
		m_tv_allowNum = (TextView) findViewById(R.id.widgetview_public_input_allownumber);
		m_tv_allowNum.setText(String.valueOf(m_maxLength));

		m_et_input.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setShowEmo(false);
			}
		});

		m_et_input.addTextChangedListener(textWather);
		// The keyboard request runs 200 ms after setup instead of right away inside onCreate.
		getView().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				showKeyboard();
			}
		}, 200);
	}

	TextWatcher textWather = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Counts the whole current text, so 12 characters with a limit of 50 shows 38.
			if (m_isAlloNumberLenght)
				m_tv_allowNum.setText("" + (m_maxLength - s.length()));
		}
	};

	/**
	 * visibility takes a View constant; the new length is stored even when the counter is hidden,
	 * and setText still uses it to limit the cursor position.
	 */
	protected void setAllowNumLength(int visibility, int length)
	{
		m_tv_allowNum.setVisibility(visibility);
		m_isAlloNumberLenght = (visibility == View.VISIBLE);
		m_maxLength = length;
		if (!m_isAlloNumberLenght)
		{
			// TextView rejects a null filter array; an empty one removes the length limit
			m_et_input.setFilters(new InputFilter[0]);
		}
		else
		{
			m_et_input.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(m_maxLength) });
			if (m_str_inputText != null && m_str_inputText.length() > 0)
			{
				// The count goes negative when stored text exceeds the new limit, matching the
				// text watcher. A limit of 30 with 35 stored characters shows -5.
				m_tv_allowNum.setText(String.valueOf(m_maxLength - m_str_inputText.length()));
			}
			else
			{
				m_tv_allowNum.setText(String.valueOf(m_maxLength));
			}
		}
	}

	private void showKeyboard()
	{
		int softInputMode = m_bindEntityActivity.getWindow().getAttributes().softInputMode;
		// Skips the request when the window already asks for a visible soft keyboard.
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
		{
			InputMethodManager imm = (InputMethodManager) m_bindEntityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(m_et_input, 0);
		}
	}

	private void setClickImageView(View v)
	{
		if (v != null)
		{
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Function.HideInputKeyWord(m_bindEntityActivity, m_et_input);
					setShowEmo(true);
				}
			});
		}
	}

	public void setText(String text)
	{
		// null is treated as empty text, so m_str_inputText is never set to null here.
		if (text == null)
			text = "";

		m_et_input.setText(text);
		int length = m_et_input.getText().toString().length();
		// The cursor goes to the end of the text, but never past m_maxLength; with the limit
		// removed, 60 characters and a limit of 50 put it at 50.
		int selection = length > m_maxLength ? m_maxLength : length;
		m_et_input.setSelection(selection);
		
		// Stores the argument as given, not the text the field accepted after any length filter.
		m_str_inputText = text;
	}

	private void setShowEmo(boolean isShow)
	{
		
	}

	@Override
	public void onDestroy()
	{
		
	}
}
