/*
 * Builds a themed confirmation dialog whose title, message, up to two buttons, optional extra view
 * and colors are collected through setters and only turned into views when the dialog is created.
 * onCreate reads every stored field once, so configuration has to happen before the dialog is
 * first shown; later setter calls do not reach the views. Each button is hidden unless it has text
 * or a recognized icon, closes the dialog before calling its listener, and can close itself after
 * a countdown. Countdown timers are shared between onCreate, which starts them, and dismiss, which
 * cancels them.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.R;

public class ChaynsDialog extends Dialog
{
	private String 				   m_message;
	private View				   m_optionalContent;
	private String 				   m_title;
	/**
	 * A value of -1 marks "no resource"; onCreate only uses IDs greater than zero, and a non-empty
	 * m_title string takes precedence over it.
	 */
	private int				 	   m_titleID			= -1;
	protected LinearLayout m_llChaynsDialogNegative;
	protected LinearLayout m_llChaynsDialogPositive;
	protected IconTextView m_itvChaynsDialogPositive;
	protected IconTextView m_itvChaynsDialogNegative;
	protected TextView	   m_tvChaynsDialogPositive;
	protected TextView	   m_tvChaynsDialogNegative;
	protected String	   m_PositiveText;
	protected String	   m_NegativeText;
	protected String	   m_PositiveIcon;
	protected String	   m_NegativeIcon;
	protected String	   m_PositiveIconColor;
	protected String	   m_NegativeIconColor;
	protected View.OnClickListener  m_PositiveClickListener;
	protected View.OnClickListener  m_NegativeClickListener;

	/**
	 * Integer.MIN_VALUE means "not set by the caller"; onCreate treats any other value as an
	 * explicit color and then skips the matching ColorManager default.
	 */
	protected int		   m_positiveTextColor		= Integer.MIN_VALUE;
	protected int		   m_negativeTextColor		= Integer.MIN_VALUE;
	
	protected int		   m_positiveBackgroundColor= Integer.MIN_VALUE;
	protected int		   m_negativeBackgroundColor= Integer.MIN_VALUE;
	
	private int			   m_messageID				= -1;
	private int			   m_mainColor;
	private ColorManager   m_colorManager;
	/**
	 * Created and started in onCreate only when the matching close time is positive; dismiss
	 * cancels them, so they stay null otherwise.
	 */
	private CountDownTimer m_positiveCountDown;
	private CountDownTimer m_negativeCountDown;
	/**
	 * Seconds until the button clicks itself; zero or a negative value disables the countdown and
	 * the " (n Sek.)" suffix.
	 */
	protected int			   m_positiveCloseTime;
	protected int			   m_negativeCloseTime;
	
	public static final int BUTTON_NEGATIVE = 0;
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_CANCEL   = -1;
	
	/**
	 * Creates a new {@link ChaynsDialog} based on the given {@link Context}
	 *
	 * @param context_p {@link Context} to be used
	 */
	public ChaynsDialog(Context context_p)
	{
		super(context_p);
	}
	
	/**
	 * Creates a new {@link ChaynsDialog} based on the given {@link Context}
	 * @param context_p {@link Context} to be used
	 * @param themeResId_p theme to be used for the view
	 */
	public ChaynsDialog(Context context_p, int themeResId_p)
	{
		super(context_p, themeResId_p);
	}
	
	/**
	 * Creates a new dialog based on the given context, with cancelable possibility and
	 * according to the given {@link OnCancelListener}
	 * @param context_p context to be used
	 * @param cancelable_p if set to true -> dialog can be canceled
	 * @param cancelListener_p {@link OnCancelListener} to be used
	 */
	protected ChaynsDialog(Context context_p, boolean cancelable_p,
                           OnCancelListener cancelListener_p)
	{
		super(context_p, cancelable_p, cancelListener_p);
	}
	
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState_p)
	{
		super.onCreate(savedInstanceState_p);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chayns_dialog);

        // Without a ColorManager the layout's own background and text colors stay in effect here
        // and in the other getColorManager() checks below.
        if(getColorManager() != null)
            findViewById(android.R.id.content).setBackgroundColor(getColorManager().getDialogBackground());

		WindowManager.LayoutParams	l_params = new WindowManager.LayoutParams();
		l_params = getWindow().getAttributes();

		// Stretches the dialog window across the full screen width instead of wrapping its
		// content.
		l_params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(l_params);

		TextView			l_tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);

		// A non-empty string title wins over a resource ID and is rendered as HTML, so markup such
		// as <b> is interpreted rather than shown literally; with neither set the title view is
		// removed from the layout.
		if ((m_title != null) && (m_title.isEmpty() == false))
		{
			l_tvChaynsDialogTitle.setVisibility(View.VISIBLE);
			l_tvChaynsDialogTitle.setText(android.text.Html.fromHtml(m_title));
		}
		else if (m_titleID > 0)
		{
			l_tvChaynsDialogTitle.setVisibility(View.VISIBLE);
			l_tvChaynsDialogTitle.setText(m_titleID);
		}
		else
		{
			l_tvChaynsDialogTitle.setVisibility(View.GONE);
		}

		TextView			l_tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);

		if(getColorManager() != null)
        {
            l_tvChaynsDialogTitle.setTextColor(getColorManager().getTitle());
            l_tvChaynsDialogMessage.setTextColor(getColorManager().getBodyText());
        }

		// The message follows the same rule as the title: HTML string first, then a positive
		// resource ID, otherwise the view is hidden.
		if ((m_message != null) && (m_message.isEmpty() == false))
		{
			l_tvChaynsDialogMessage.setVisibility(View.VISIBLE);
			l_tvChaynsDialogMessage.setText(android.text.Html.fromHtml(m_message));
		}
		else if (m_messageID > 0)
		{
			l_tvChaynsDialogMessage.setVisibility(View.VISIBLE);
			l_tvChaynsDialogMessage.setText(m_messageID);
		}
		else
		{
			l_tvChaynsDialogMessage.setVisibility(View.GONE);
		}

		LinearLayout		l_llChaynsDialogButtonContainer = (LinearLayout) findViewById(R.id.llChaynsDialogButtonContainer);
		m_llChaynsDialogPositive = (LinearLayout) findViewById(R.id.llChaynsDialogPositive);

		StateListDrawable	l_stateListDrawablePositive = null;
		StateListDrawable	l_stateListDrawableNegative = null;
		
		// Corner radius in pixels, shared by the state-list drawables and the custom single-color
		// backgrounds.
		final float corner = 6;
		
		if(getColorManager() != null)
        {
            // StateListDrawable picks the first entry whose states match, so pressed, selected and
            // disabled come before the plain enabled entry; a pressed button is also enabled and
            // would otherwise always get the active color.
            l_stateListDrawablePositive = new StateListDrawable();
    
            PaintDrawable l_backgroundDrawablePressed = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            l_backgroundDrawablePressed.setCornerRadius(corner);
            l_stateListDrawablePositive.addState(new int[] { android.R.attr.state_pressed }, l_backgroundDrawablePressed);
    
            PaintDrawable l_backgroundDrawableSelected = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            
            l_backgroundDrawableSelected.setCornerRadius(corner);
            l_stateListDrawablePositive.addState(new int[] { android.R.attr.state_selected }, l_backgroundDrawableSelected);
    
            PaintDrawable l_backgroundDrawableFocused = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            l_backgroundDrawableFocused.setCornerRadius(corner);
            l_stateListDrawablePositive.addState(new int[] { -android.R.attr.state_enabled }, l_backgroundDrawableFocused);
    
            PaintDrawable l_backgroundDrawableNormal = new PaintDrawable(getColorManager().getDialogButtonBackgroundActive());
            l_backgroundDrawableNormal.setCornerRadius(corner);
            l_stateListDrawablePositive.addState(new int[] { android.R.attr.state_enabled }, l_backgroundDrawableNormal);
    
            l_stateListDrawableNegative = new StateListDrawable();
    
            l_backgroundDrawablePressed = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            l_backgroundDrawablePressed.setCornerRadius(corner);
            l_stateListDrawableNegative.addState(new int[] { android.R.attr.state_pressed }, l_backgroundDrawablePressed);
    
            l_backgroundDrawableSelected = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            l_backgroundDrawableSelected.setCornerRadius(corner);
            l_stateListDrawableNegative.addState(new int[] { android.R.attr.state_selected }, l_backgroundDrawableSelected);
    
            l_backgroundDrawableFocused = new PaintDrawable(getColorManager().getDialogButtonBackgroundInActive());
            l_backgroundDrawableFocused.setCornerRadius(corner);
            l_stateListDrawableNegative.addState(new int[] { -android.R.attr.state_enabled }, l_backgroundDrawableFocused);
    
            l_backgroundDrawableNormal = new PaintDrawable(getColorManager().getDialogButtonBackgroundActive());
            l_backgroundDrawableNormal.setCornerRadius(corner);
            l_stateListDrawableNegative.addState(new int[] { android.R.attr.state_enabled }, l_backgroundDrawableNormal);
        }
		
		// Three cases: with a ColorManager and no custom color the state list is used; a custom
		// color gives a flat rounded background without pressed feedback; with neither, the
		// layout's background remains.
		if(l_stateListDrawablePositive != null && m_positiveBackgroundColor == Integer.MIN_VALUE)
		{
			m_llChaynsDialogPositive.setBackground(l_stateListDrawablePositive);
		}	
		else if (m_positiveBackgroundColor > Integer.MIN_VALUE)
		{
			PaintDrawable l_shapeDrawablePositive = new PaintDrawable(m_positiveBackgroundColor);		
	        l_shapeDrawablePositive.setCornerRadius(corner);
	        // Padding is left 2, top 2, right 2, bottom 5 pixels; the negative button uses 10 at
	        // the bottom instead.
	        l_shapeDrawablePositive.setPadding(2, 2, 2, 5);
			
	        m_llChaynsDialogPositive.setBackground(l_shapeDrawablePositive);
		}
		
		// setElevation exists only from API 21, which is why the version check is here and the
		// method carries the NewApi suppression.
		if (Build.VERSION.SDK_INT >= 21)
        {
			m_llChaynsDialogPositive.setElevation(5); 
			m_llChaynsDialogPositive.setTranslationX(1);
			m_llChaynsDialogPositive.setTranslationY(2);
        }
			
		m_itvChaynsDialogPositive = (IconTextView) m_llChaynsDialogPositive.findViewById(R.id.itvChaynsDialogPositive);
		m_tvChaynsDialogPositive = (TextView) m_llChaynsDialogPositive.findViewById(R.id.tvChaynsDialogPositive);
		
		// An explicit text color only changes the label; in that case the icon keeps the layout
		// color instead of the ColorManager icon color.
		if(m_positiveTextColor > Integer.MIN_VALUE)
		{
			m_tvChaynsDialogPositive.setTextColor(m_positiveTextColor);
		}
		else if(getColorManager() != null)
        {
            m_itvChaynsDialogPositive.setTextColor(getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogPositive.setTextColor(getColorManager().getDialogButtonText());
        }
		
		// The button is shown if it has non-empty text, or a non-empty icon name that IconManager
		// recognizes; an unrecognized icon name alone leaves the button hidden.
		if (((m_PositiveText != null) && (m_PositiveText.isEmpty() == false))
				|| ((m_PositiveIcon != null) && (m_PositiveIcon.isEmpty() == false) && (IconManager.getINSTANCE().isIcon(m_PositiveIcon))))
		{
			if ((m_PositiveText != null) && (m_PositiveText.isEmpty() == false))
			{
				// With text "OK" and a close time of 5 the label starts as "OK (5 Sek.)"; without
				// a close time it is just "OK".
				m_tvChaynsDialogPositive.setText(m_PositiveText + (m_positiveCloseTime > 0 ? " (" + m_positiveCloseTime + " Sek.)" : ""));
				m_tvChaynsDialogPositive.setVisibility(View.VISIBLE);
			}

			if ((m_PositiveIcon != null) && (m_PositiveIcon.isEmpty() == false) && (IconManager.getINSTANCE().isIcon(m_PositiveIcon)))
			{
				m_itvChaynsDialogPositive.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_PositiveIcon));
				if (m_PositiveIconColor != null)
				{
					// Color.parseColor throws IllegalArgumentException for strings it cannot
					// parse, such as a missing leading "#", so the color string must be a valid
					// Android color format.
					m_itvChaynsDialogPositive.setTextColor(Color.parseColor(m_PositiveIconColor));
				}
				m_itvChaynsDialogPositive.setVisibility(View.VISIBLE);
			}

			// The dialog is dismissed before the caller's listener runs, so the listener sees a
			// closed dialog and any countdown already cancelled; the listener receives the button
			// layout as its view.
			m_llChaynsDialogPositive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (m_PositiveClickListener != null)
					{
						m_PositiveClickListener.onClick(v);
					}
				}
			});
			
			if(m_positiveCloseTime > 0)
			{
				// The timer runs one second longer than the close time so the label can count down
				// through each second; with 3 seconds it runs 4000 ms, ticking every 1000 ms with
				// the remaining whole seconds. The product is int arithmetic, so values above
				// about 2,147,482 seconds overflow.
				m_positiveCountDown = new CountDownTimer((m_positiveCloseTime + 1) * 1000, 1000)
				{
					@Override
					public void onTick(long millisUntilFinished_p)
					{
						// Integer division drops the fraction, so 2999 ms remaining shows as 2.
						m_tvChaynsDialogPositive.setText(m_PositiveText + " (" + (millisUntilFinished_p / 1000) + " Sek.)");
					}
					
					@Override
					public void onFinish()
					{
						// After dismissing, a simulated click sends the auto-close through the
						// same click handler, so the caller's positive listener runs just as for a
						// tap.
						dismiss();
						m_llChaynsDialogPositive.callOnClick();
					}
				};
				
				m_positiveCountDown.start();
			}
		}
		else
		{
			m_llChaynsDialogPositive.setVisibility(View.GONE);
		}

		// The negative button is configured exactly like the positive one, using its own text,
		// icon, colors, listener and close time.
		m_llChaynsDialogNegative = (LinearLayout) findViewById(R.id.llChaynsDialogNegative);

		if(l_stateListDrawableNegative != null && m_negativeBackgroundColor == Integer.MIN_VALUE)
		{
			m_llChaynsDialogNegative.setBackground(l_stateListDrawableNegative);
		}	
		else if (m_negativeBackgroundColor > Integer.MIN_VALUE)
		{
			PaintDrawable l_shapeDrawableNegative = new PaintDrawable(m_negativeBackgroundColor);		
	        l_shapeDrawableNegative.setCornerRadius(corner);
	        // Same as the positive background except for a bottom padding of 10 pixels.
	        l_shapeDrawableNegative.setPadding(2, 2, 2, 10);
			
	        m_llChaynsDialogNegative.setBackground(l_shapeDrawableNegative);
		}

		if (Build.VERSION.SDK_INT >= 21)
        {
			m_llChaynsDialogNegative.setElevation(5); 
			m_llChaynsDialogNegative.setTranslationX(1);
			m_llChaynsDialogNegative.setTranslationY(2);
        }
		
		m_itvChaynsDialogNegative = (IconTextView) m_llChaynsDialogNegative.findViewById(R.id.itvChaynsDialogNegative);
		m_tvChaynsDialogNegative = (TextView) m_llChaynsDialogNegative.findViewById(R.id.tvChaynsDialogNegative);
		
		if(m_negativeTextColor > Integer.MIN_VALUE)
		{
			m_tvChaynsDialogNegative.setTextColor(m_negativeTextColor);
		}
		else if(getColorManager() != null)
        {
            m_itvChaynsDialogNegative.setTextColor(getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogNegative.setTextColor(getColorManager().getDialogButtonText());
        }
		
		if (((m_NegativeText != null) && (m_NegativeText.isEmpty() == false))
				|| ((m_NegativeIcon != null) && (m_NegativeIcon.isEmpty() == false) && (IconManager.getINSTANCE().isIcon(m_NegativeIcon))))
		{
			if ((m_NegativeText != null) && (m_NegativeText.isEmpty() == false))
			{
				m_tvChaynsDialogNegative.setText(m_NegativeText + (m_negativeCloseTime > 0 ? " (" + m_negativeCloseTime + " Sek.)" : ""));
				m_tvChaynsDialogNegative.setVisibility(View.VISIBLE);
			}

			if ((m_NegativeIcon != null) && (m_NegativeIcon.isEmpty() == false) && (IconManager.getINSTANCE().isIcon(m_NegativeIcon)))
			{
				m_itvChaynsDialogNegative.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_NegativeIcon));
				if (m_NegativeIconColor != null)
				{
					m_itvChaynsDialogNegative.setTextColor(Color.parseColor(m_NegativeIconColor));
				}
				m_itvChaynsDialogNegative.setVisibility(View.VISIBLE);
			}

			m_llChaynsDialogNegative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (m_NegativeClickListener != null)
					{
						m_NegativeClickListener.onClick(v);
					}
				}
			});
			
			if(m_negativeCloseTime > 0)
			{
				// Same timing as the positive countdown: close time plus one second, one tick per
				// second.
				m_negativeCountDown = new CountDownTimer((m_negativeCloseTime + 1) * 1000, 1000)
				{
					@Override
					public void onTick(long millisUntilFinished_p)
					{
						m_tvChaynsDialogNegative.setText(m_NegativeText + " (" + (millisUntilFinished_p / 1000) + " Sek.)");
					}
					
					@Override
					public void onFinish()
					{
						dismiss();
						// The simulated click runs the negative listener, so an expired negative
						// countdown behaves like tapping the negative button.
						m_llChaynsDialogNegative.callOnClick();
					}
				};
				
				m_negativeCountDown.start();
			}
		}
		else
		{
			m_llChaynsDialogNegative.setVisibility(View.GONE);
		}
		
		// With no visible button, the whole button row is removed and the content gets 50 pixels
		// of bottom padding to replace its spacing.
		if(	m_llChaynsDialogPositive.getVisibility() == View.GONE && m_llChaynsDialogNegative.getVisibility() == View.GONE)
		{
			RelativeLayout l_rlChaynsDialogContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogContent);
			l_rlChaynsDialogContent.setPadding(0, 0, 0, 50);
			l_llChaynsDialogButtonContainer.setVisibility(View.GONE);
		}

		// once shown, give both buttons the width of the wider one
        {
            // Dialog keeps a single show listener, so this replaces any show listener set before
            // creation; the widths are only known after layout, which is why the adjustment waits
            // until the dialog is shown.
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (m_llChaynsDialogNegative == null || m_llChaynsDialogPositive == null) {
                        return;
                    }
                    int negativeWidth = m_llChaynsDialogNegative.getWidth();
                    int positiveWidth = m_llChaynsDialogPositive.getWidth();

                    // A hidden (GONE) button has width 0, so with only one visible button no
                    // resizing happens.
                    if (negativeWidth == 0 || positiveWidth == 0)
                        return;

                    // Example: positive 240 px and negative 180 px sets the negative layout width
                    // to 240; the reverse case widens the positive button to the negative width.
                    if (positiveWidth > negativeWidth)
                    {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogNegative.getLayoutParams();
                        layoutParams.width = positiveWidth;
                        m_llChaynsDialogNegative.setLayoutParams(layoutParams);
                    } else if (positiveWidth < negativeWidth)
                    {
                        // The positive button is only widened while the negative button is
                        // visible.
                        if (m_llChaynsDialogNegative.getVisibility() == View.VISIBLE)
                        {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogPositive.getLayoutParams();
                            layoutParams.width = negativeWidth;
                            m_llChaynsDialogPositive.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
        }

		// The extra view from setView is added only here, so it must be set before creation, and
		// like any child passed to addView it must not already have a parent.
		if (m_optionalContent != null)
		{
			RelativeLayout l_rlChaynsDialogOptionalContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogOptionalContent);
			l_rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);
			l_rlChaynsDialogOptionalContent.addView(m_optionalContent);
		}
	}

	@Override
	public void dismiss()
	{
		// Cancelling the timers after closing keeps an onFinish from firing later and clicking a
		// button of a dialog that is already gone; a null check is needed because timers exist
		// only for positive close times.
		super.dismiss();
		
		if(m_positiveCountDown != null)
		{
			m_positiveCountDown.cancel();
		}
		
		if(m_negativeCountDown != null)
		{
			m_negativeCountDown.cancel();
		}
	}
	
	/**
	 * For a String argument Java picks this overload over Dialog's setTitle(CharSequence); the
	 * value is only stored and applied in onCreate.
	 */
	public void setTitle(String title_p)
	{
		m_title = title_p;
	}

	@Override
	public void setTitle(int titleID_p)
	{
		m_titleID = titleID_p;
	}

	public void setMessage(String message_p)
	{
		m_message = message_p;
	}

	public void setMessage(int messageID_p)
	{
		m_messageID = messageID_p;
	}

	/**
	 * Stores only the label; any listener set earlier stays in place.
	 */
	public void setPositiveButton(String text_p)
	{
		m_PositiveText = text_p;
	}
	
	public void setPositiveIcon(String text_p)
	{
		m_PositiveIcon = text_p;
	}

	public void setPositiveIconColor(String color_p)
	{
		m_PositiveIconColor = color_p;
	}

	/**
	 * Passing a null listener keeps the button working; a click then only closes the dialog.
	 */
	public void setPositiveButton(String text_p, View.OnClickListener clickListener_p)
	{
		m_PositiveText = text_p;
		m_PositiveClickListener = clickListener_p;
	}

	/**
	 * Must be set before creation; it decides the backgrounds, button state drawables and default
	 * text colors that onCreate builds.
	 */
	public void setColorManager(ColorManager colorManager_p)
	{
		m_colorManager = colorManager_p;
	}

	/**
	 * Protected so subclasses can read the colors; null means the layout defaults are used.
	 */
	protected ColorManager getColorManager()
	{
		return m_colorManager;
	}

	public void setNegativeButton(String text_p)
	{
		m_NegativeText = text_p;
	}
	
	public void setNegativeIcon(String text_p)
	{
		m_NegativeIcon = text_p;
	}

	public void setNegativeIconColor(String color_p)
	{
		m_NegativeIconColor = color_p;
	}

	public void setNegativeButton(String text_p, View.OnClickListener clickListener_p)
	{
		m_NegativeText = text_p;
		m_NegativeClickListener = clickListener_p;
	}
	
	public void setPositiveTextColor(int color_p)
	{
		m_positiveTextColor = color_p;		
	}
	
	public void setNegativeTextColor(int color_p)
	{
		m_negativeTextColor = color_p;		
	}
	
	/**
	 * Any value other than Integer.MIN_VALUE replaces the ColorManager state drawable with a flat
	 * rounded background in this color.
	 */
	public void setPositiveBackgroundColor(int color_p)
	{
		m_positiveBackgroundColor = color_p;		
	}
	
	public void setNegativeBackgroundColor(int color_p)
	{
		m_negativeBackgroundColor = color_p;		
	}

	/**
	 * Stored only; onCreate adds the view below the message and makes its container visible.
	 */
	public void setView(View content_p)
	{
		m_optionalContent = content_p;
	}
	
	/**
	 * Get the {@link LinearLayout} components of the positive button
	 * @return the positive button layout, or null before the dialog is created
	 */
	public LinearLayout getPositiveButton()
	{
		return m_llChaynsDialogPositive;
	}

	/**
	 * Get the {@link LinearLayout} components of the negative button
	 * @return the negative button layout, or null before the dialog is created
	 */
	public LinearLayout getNegativeButton()
	{
		return m_llChaynsDialogNegative;
	}
	
	/**
	 * How long is the positive button displayed before autoclose
	 * @param sec time in seconds
	 */
	public void setPositiveCloseTime(int sec)
	{
		// The seconds are applied in onCreate; a value greater than zero also appends a " (n
		// Sek.)" counter to the label.
		m_positiveCloseTime = sec;
	}
	
	/**
	 * How long is the negative button displayed before autoclose
	 * @param sec time in seconds
	 */
	public void setNegativeCloseTime(int sec)
	{
		m_negativeCloseTime = sec;
	}
}
