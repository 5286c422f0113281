/*
 * Builds a horizontal row of a plus button, a number label and a minus button, added left to right
 * in that order on a white background. The counter m_iNumber is shared by the two default click
 * handlers and setNumber, and each of them rewrites the label right after changing it, so the text
 * matches getNumber(). The other setters only restyle one or all of the three child views.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;

/**
 * A linearlayout that shows a number with two buttons (+/-)
 */
public class HorizontalNumberPicker extends LinearLayout {

	/**
	 * No bounds are enforced, so the value can go negative, and incrementing past
	 * Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	private int m_iNumber = 0;

	private TextView m_tvNumber = null;
	private Button m_btnPlus = null;
	private Button m_btnMinus = null;
	
	public HorizontalNumberPicker(Context context) {
		super(context);
		init(context);
	}
	
	public HorizontalNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		Logger.enter();
		
		// Both buttons get this one width, 30 dip run through getPxFromDip, so they match. The
		// label between them takes its own content width.
		int buttonWidth = (int)StaticMethods.getPxFromDip(30, getResources());
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		
		// Plus button
		m_btnPlus = new Button(context);
		m_btnPlus.setBackgroundColor(Color.BLACK);
		// View padding is in raw pixels, so these values stay 15 px on every screen density.
		m_btnPlus.setPadding(0, 15, 0, 15);
		m_btnPlus.setText("+");
		m_btnPlus.setTextColor(Color.WHITE);
		m_btnPlus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The field changes first and the text is refreshed right after, which keeps the
				// label and getNumber() in step. This runs only while this default listener is
				// attached.
				m_iNumber++;
				m_tvNumber.setText(Integer.toString(m_iNumber));	
			}
		});
		
		// add the plus button
		this.addView(m_btnPlus, new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
		
		// Number label
		m_tvNumber = new TextView(context);
		m_tvNumber.setBackgroundColor(Color.WHITE);
		m_tvNumber.setPadding(10, 15, 10, 15);
		m_tvNumber.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		m_tvNumber.setTextColor(Color.BLACK);
		m_tvNumber.setText(Integer.toString(m_iNumber));
		// add the number
		this.addView(m_tvNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Minus button
		m_btnMinus = new Button(context);
		m_btnMinus.setBackgroundColor(Color.BLACK);
		m_btnMinus.setPadding(0, 15, 0, 15);
		m_btnMinus.setText("-");
		m_btnMinus.setTextColor(Color.WHITE);
		m_btnMinus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_iNumber--;
				m_tvNumber.setText(Integer.toString(m_iNumber));
			}
		});
		// add the minus button
		this.addView(m_btnMinus, new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The unit is pixels, not sp, so a caller that wants density-scaled text must convert first.
	 * All three children get the same size.
	 */
	public void setTextSize(float pixelSize) {
		m_tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
		m_btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
		m_btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
	}
	
	public void setNumberTextColor(int iColor) {
		m_tvNumber.setTextColor(iColor);
	}
	
	public void setPlusButtonTextColor(int iColor) {
		m_btnPlus.setTextColor(iColor);
	}
	
	public void setMinusButtonTextColor(int iColor) {
		m_btnMinus.setTextColor(iColor);
	}
	
	public void setNumberBackgroundColor(int iColor) {
		m_tvNumber.setBackgroundColor(iColor);
	}
	
	public void setNumberBackgroundDrawable(Drawable drawable) {
		m_tvNumber.setBackgroundDrawable(drawable);
	}	
	
	public void setPlusButtonBackgroundColor(int iColor) {
		m_btnPlus.setBackgroundColor(iColor);
	}
	
	public void setPlusButtonBackgroundDrawable(Drawable drawable) {
		m_btnPlus.setBackgroundDrawable(drawable);
	}
	
	public void setPlusButtonBackgroundResource(int iResId) {
		m_btnPlus.setBackgroundResource(iResId);
	}
	
	public void setMinusButtonBackgroundColor(int iColor) {
		m_btnMinus.setBackgroundColor(iColor);
	}
	
	public void setMinusButtonBackgroundDrawable(Drawable drawable) {
		m_btnMinus.setBackgroundDrawable(drawable);
	}
	
	public void setMinusButtonBackgroundResource(int iResId) {
		m_btnMinus.setBackgroundResource(iResId);
	}
	
	
	public int getNumber() {
		return m_iNumber;
	}
	
	/**
	 * The field and the label are updated together, because setting only m_iNumber would leave the
	 * old text on screen.
	 */
	public void setNumber( int iNumber) {
		this.m_iNumber = iNumber;
		this.m_tvNumber.setText(Integer.toString(this.m_iNumber));
	}
	
	/**
	 * A view keeps a single click listener, so this replaces the built-in increment handler. Plus
	 * clicks then leave m_iNumber unchanged unless the new listener calls setNumber.
	 */
	public void setPlusOnClickListener(OnClickListener listener) {
		m_btnPlus.setOnClickListener(listener);
	}

	/**
	 * This replaces the built-in decrement handler in the same way, so minus clicks stop changing
	 * the counter unless the listener updates it.
	 */
	public void setMinusOnClickListener(OnClickListener listener) {
		m_btnMinus.setOnClickListener(listener);
	}
}
