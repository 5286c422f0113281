/*
 * Hosts a NewURLFragment showing a Tab built from intent extras, either a parcelled Tab or an
 * external URL, and closes at once if neither yields a Tab. The action bar and status bar follow
 * ColorManager, except for location id 378, which gets a fixed light background and tinted title
 * and back arrow. onActivityResult routes results of screens the web page started back into the
 * web view: internal URL close, speech recognition, QR scan and Google Pay. For location 378,
 * stopping the activity turns off the BLE server and restarts person-finder advertising when the
 * Bluetooth preference allows it.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;

import java.util.ArrayList;

/**
 * Diese Activity wird ausgeführt, wenn eine URL aufgerufen werden soll, die nicht zur Domain gehört
 */
public class WebActivity extends BaseFragmentWebActivity
{
    /**
     * Intent key for a parcelled Tab; a SubTapp additionally supplies the action bar title from
     * its button text.
     */
    public static final String INTENT_EXTRA_TAPP    = "INTENT_EXTRA_TAPP";
    /**
     * Intent key for an icon string, applied to whichever Tab handleIntent ends up returning.
     */
    public static final String INTENT_EXTRA_ICON    = "INTENT_EXTRA_ICON";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.enter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_activity);

        Bundle args = new Bundle();

        Tab tapp = null;

        if (getIntent() != null)
        {
            // Besides building the Tab, handleIntent sets the action bar title from the extras as
            // a side effect.
            tapp = handleIntent(getIntent());
            if (tapp != null)
            {
                tapp.setLoadOnFirstShow(true);
                args.putParcelable("TAB_ARGS_PARCEL", tapp);
            }
        }
        if (tapp == null)
        {
            finish();
            return;
        }

        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), args);

        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

        m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
        // Location id read from resources; it selects between the fixed light styling and the
        // ColorManager toolbar color, and onStop checks it again.
        int id = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        if (id  == 378)
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F9F9F9")));
                // The current title is wrapped in a span covering its full length, from 0 to
                // text.length(), so the whole title takes the menu active icon color against the
                // light bar.
                Spannable text = new SpannableString(getSupportActionBar().getTitle());
                text.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                getSupportActionBar().setTitle(text);
            }

            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ColorManager.getINSTANCE()
                    .getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
        else
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
            }
        }

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (id == 378)
            {
                getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
            }
            else
            {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getToolbar());
            }
        }
        if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT
        || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE)
        {
            //this is to make icons dark
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        LoginManager.getInstance().getSession(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.enter();
        super.onNewIntent(intent);
        // The returned Tab is discarded here, so a new intent only changes the title; the fragment
        // keeps loading its original Tab.
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.enter();
        super.onActivityResult(requestCode, resultCode, data);
        // The string under "BUNDLE_RESULT_OBJECT" is passed to the web view so the page learns how
        // the internal URL screen closed.
        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && data != null)
        {
            String result = data.getExtras().getString("BUNDLE_RESULT_OBJECT");

            if (m_urlFragment != null && m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().closeInternalFired(result);
            }
        }
        // Request code 684 results are read as a speech recognizer result list; a cancelled or
        // empty result still calls back with null, so the page always gets an answer.
        if (requestCode == 684)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(result);
                }
            }
            else
            {
                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(null);
                }
            }
        }
        // The QR result string, or null when the intent lacks it, is passed to the web view so the
        // waiting page is always answered.
        if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE)
        {
            if (data != null
                && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)
                && m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().fireQRCodeResult(data.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));

            }
            else if (m_urlFragment.getWebView() != null)
            {
                m_urlFragment.getWebView().fireQRCodeResult(null);
            }
        }
        // Google Pay checkout result
        if (requestCode == 31245)
        {
            IChaynsWebView tmpWebView = null;
            if (m_urlFragment.getWebView() != null)
            {
                tmpWebView = m_urlFragment.getWebView().getChaynsCalls();
            }
            // The payment result is only delivered when the page registered a Google Pay callback;
            // OK passes PaymentData, while cancel and error both report null.
            if (tmpWebView != null
                && tmpWebView.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST))
            {
                switch (resultCode) {

                    case RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        tmpWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
                        break;

                    case RESULT_CANCELED:
                        tmpWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        tmpWebView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;

                    default:
                        // Do nothing.
                }
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onStop()
    {
        // Only location 378 runs this BLE handling; the preference defaults to true, so
        // advertising starts unless the user turned it off or it already runs.
        int id = Integer.valueOf(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
        if (id == 378)
        {
            SlitteActivity.getInstance().bleServer(false, null);

            //start blep if it exist
            boolean b = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);
            if (b && !BlePersonFinderManager.get(this).isAdvertising())
            {
                BlePersonFinderManager.get(this).startBle();
            }
        }
        super.onStop();
    }

    /**
     * Later extras override earlier ones: an external URL replaces any parcelled Tab, and
     * INTENT_EXTRA_TITLE overrides a SubTapp's button text. With both INTENT_EXTRA_TAPP and
     * INTENT_EXTRA_URL_EXTERN, the result is a new Tab holding only the external URL, with the
     * icon then set on it. Returns null when neither Tab extra is present.
     */
    private Tab handleIntent(Intent intent)
    {
        Logger.enter();
        Tab resultTab = null;
        if (intent.hasExtra(INTENT_EXTRA_TAPP))
        {
            Tab tmp = intent.getParcelableExtra(INTENT_EXTRA_TAPP);
            resultTab = tmp;

            if (tmp instanceof SubTapp)
            {
                SubTapp subTapp = (SubTapp) tmp;
                if (getSupportActionBar() != null && subTapp.getButtonText() != null)
                    getSupportActionBar().setTitle(subTapp.getButtonText());
            }
        }
        if (intent.hasExtra("INTENT_EXTRA_TITLE") && getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(intent.getStringExtra("INTENT_EXTRA_TITLE"));
        }

        if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN"))
        {
            Tab tmpTapp = new Tab();
            tmpTapp.setUrl(intent.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
            resultTab = tmpTapp;
        }

        if (resultTab != null && intent.hasExtra(INTENT_EXTRA_ICON))
        {
            resultTab.setIcon(intent.getStringExtra(INTENT_EXTRA_ICON));
        }

        return resultTab;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Replaces the default exit animation with a slide to the right while the incoming screen
        // stays still.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
    }

    protected Tab getTab()
    {
        // The web view stores its Tab as its view tag; null is returned when the fragment, web
        // view or tag is missing.
        return (m_urlFragment != null && m_urlFragment.getWebView() != null && m_urlFragment.getWebView().getTag() != null) ? (Tab) m_urlFragment.getWebView().getTag() : null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)

    {
        Logger.enter();
        switch (item.getItemId())
        {

            // The home button finishes the activity, and the item is still passed on to super
            // afterwards.
            case android.R.id.home:
            {
                finish();
                break;
            }

        }
        return super.onOptionsItemSelected(item);

    }
}
