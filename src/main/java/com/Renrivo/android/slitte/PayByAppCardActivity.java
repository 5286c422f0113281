/*
 * Shows a card with a QR code and a user name, taken either from the QR bytes and name passed as
 * intent extras, or, when started with the create action and no extras, built from the private
 * account's person ID and a UTC time fetched off the main thread. The card is turned to -90
 * degrees in 1 ms and then scaled and turned in, and the create path shortens that entry to 1 ms.
 * When the entry ends, the container gets a translucent black background. The activity finishes
 * itself on every pause.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class PayByAppCardActivity extends Activity
{

	/**
	 * Intent action to identify, that the user wants to setup the PayByApp feature
	 */
	public static final String INTENT_PBA_CREATE = "INTENT_PBA_CREATE";

	/**
	 * Intent key - value pair for the QR code byte data
	 */
	public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

	/**
	 * Intent key - value pair for the used Username
	 */
	public static final String INTENT_USERNAME_DATA = "INTENT_USERNAME_DATA";

	private LinearLayout m_rlPayByAppCard;

	private RelativeLayout m_rlPBAIconUserNameContainer;

	private ImageView m_ivQRCodeWidget;

	private FontFitTextView m_tvQRCodeUserName;

	private RelativeLayout m_rlPayByAppContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paybyappcard);

		m_rlPayByAppCard = (LinearLayout) findViewById(R.id.rlPayByAppCard);
		m_ivQRCodeWidget = (ImageView) findViewById(R.id.ivQRCodeWidget);
		m_tvQRCodeUserName = (FontFitTextView) findViewById(R.id.tvQRCodeUserName);
		m_rlPayByAppContainer = (RelativeLayout) findViewById(R.id.rlPayByAppContainer);
		m_rlPBAIconUserNameContainer = (RelativeLayout) findViewById(R.id.rlPBAIconUserNameContainer);

		boolean pbaCreate = false;
		// Extras win: if the intent carries any extras, even unrelated ones, the create action is
		// never checked.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			// ------------------------------------------------------------------------------------
			// Data included in intent
			// ------------------------------------------------------------------------------------
			if (getIntent().hasExtra(INTENT_QR_CODE_DATA))
			{
				byte[] intentData = getIntent().getByteArrayExtra(INTENT_QR_CODE_DATA);

				// BitmapFactory returns null for bytes it cannot decode, which leaves the image
				// view empty.
				Bitmap b = BitmapFactory.decodeByteArray(intentData, 0, intentData.length);
				m_ivQRCodeWidget.setImageBitmap(b);
			}
			if (getIntent().hasExtra(INTENT_USERNAME_DATA))
			{
				String userName = getIntent().getStringExtra(INTENT_USERNAME_DATA);
				m_tvQRCodeUserName.setText(userName);
			}
		}
		else if (getIntent() != null && getIntent().getAction() != null
				&& getIntent().getAction().equalsIgnoreCase(INTENT_PBA_CREATE))
		{
			// -----------------------------------------------------------------------------------
			// Check if an account is active
			// -----------------------------------------------------------------------------------
			final Account account = AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE);
			// Without a private account the activity finishes, but pbaCreate is still set and the
			// animations below still start.
			if (account != null)
			{
				// Create QR code
				String username = LoginManager.getInstance().getName();
				m_tvQRCodeUserName.setText(username);

				// The time is read in the background, and onPostExecute runs on the UI thread, so
				// it may set the image view and read the final account captured here.
				TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>()
				{
					@Override
					protected Long doInBackground(String... params)
					{
						// Get the current UTC time
						return TimeManager.getInstance().getUTCTime();
					}

					@Override
					protected void onPostExecute(Long result)
					{
						QRCodeValueGenerator qrCodeValue = new QRCodeValueGenerator();
						qrCodeValue.PersonID = account.getPersonId();
						qrCodeValue.Timestamp = result;

						// Create qr code for value
						int size = 200;
						// The code is 400 by 400 pixels on Honeycomb and later and 200 by 200 on
						// older releases.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							size = 400;
						}
						else
						{
							size = 200;
						}

						Bitmap qrCode = BarcodeUtils.createQRCode(qrCodeValue.encodeForAccount(), size, size);
						m_ivQRCodeWidget.setImageBitmap(qrCode);
					}
				}, "");
			}
			else
			{
				finish();
			}
			// This makes the entry set below last 1 ms instead of 500 ms, so a newly created card
			// appears at once.
			pbaCreate = true;
		}

		// Dummy animation with 1ms to rotate the card first, afterwards the actual show animation
		RotateAnimation duplicate = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// With fill-after, this 1 ms turn about the card's centre leaves the card held at -90
		// degrees.
		duplicate.setDuration(1);
		duplicate.setFillAfter(true);
		m_rlPayByAppCard.startAnimation(duplicate);

		AnimationSet duplicateLayoutAnim = new AnimationSet(true);
		// The set shares one interpolator, and its duration applies to both child animations.
		duplicateLayoutAnim.setDuration((!pbaCreate) ? 500 : 1);
		duplicateLayoutAnim.setFillAfter(true);

		// The scale grows from nothing to full size about the centre while r turns from -90 to 0.
		// At half progress the card is half size and at -45 degrees.
		ScaleAnimation s = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation r = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		duplicateLayoutAnim.addAnimation(s);
		duplicateLayoutAnim.addAnimation(r);
		duplicateLayoutAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The colour is ARGB, with alpha AA over black, so the screen behind the card is
				// dimmed only after it is fully shown.
				m_rlPayByAppContainer.setBackgroundColor(Color.parseColor("#AA000000"));
			}
		});
		m_rlPayByAppCard.startAnimation(duplicateLayoutAnim);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Any pause, such as leaving the screen, closes the card, so it is never resumed and the
		// entry animation runs again on the next start.
		finish();
	}
}
