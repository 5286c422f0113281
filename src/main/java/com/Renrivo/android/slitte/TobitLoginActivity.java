/*
 * Shows a login web page inside a NewURLFragment and closes itself once a login finishes. The page
 * URL is the configured login dialog URL plus a login type parameter chosen from the intent
 * extras. A shared started flag in LoginManager keeps a second instance from running, and only the
 * instance that set the flag clears it when destroyed. Completion arrives either as an
 * OnLoginDoneEvent on the EventBus or through onActivityResult, which passes Google sign-in
 * results to LoginManager and hands Azure redirects to the Azure client app.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class TobitLoginActivity extends BaseFragmentWebActivity
{
    /**
     * Facebook permissions read from the intent, set only for the Facebook login type with a
     * permissions extra, otherwise null; handed to the web view's calls object on every resume.
     */
    private ArrayList<String> m_Permissions;
    /**
     * True only in the instance that set LoginManager's started flag, so an instance that finished
     * early as a duplicate does not clear the flag the running instance holds.
     */
    private boolean m_OwnsLoginStarted = false;
    /**
     * Request code that onActivityResult matches to read a Google sign-in result from the returned
     * intent.
     */
    public static int GOOGLE_RESULTCODE = 9002;
    public static final int AZURE_RESULTCODE = 1001;


    public static final String INTENT_EXTRA_LOGIN_TYPE_TOBIT = "INTENT_EXTRA_LOGIN_TYPE_TOBIT";
    public static final String INTENT_EXTRA_LOGIN_TYPE_FACEBOOK = "INTENT_EXTRA_LOGIN_TYPE_FACEBOOK";
    public static final String INTENT_EXTRA_PERMISSIONS = "INTENT_EXTRA_PERMISSIONS";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate installs the decor, so the
        // forced-login fullscreen, no-title setup happens first.
        if (SettingsManager.getINSTANCE().isForceLogin()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);

        // Another login activity already holds the flag; this one closes at once without owning
        // the flag, so its onDestroy leaves it set.
        if (LoginManager.getInstance().getLoingActivityStarted()) {
            finish();
            return;
        }

        LoginManager.getInstance().setLoginActivityStarted(true);
        m_OwnsLoginStarted = true;

        if (SettingsManager.getINSTANCE().isForceLogin())
            getSupportActionBar().hide();

        // The flag is already owned at this point, so finishing here still releases it in
        // onDestroy.
        if (SettingsManager.getINSTANCE().getLoginDialogUrl() == null)
        {
            finish();
            return;
        }

        setContentView(R.layout.base_activity);

        Bundle args = new Bundle();

        Tab tapp = new Tab();

        String url = "";

        if (getIntent() != null)
        {
            // The Tobit extra wins over the Facebook extra; with neither, the suffix stays empty
            // and the configured URL is loaded unchanged, e.g. with the Facebook extra the URL
            // becomes the dialog URL followed by "&LoginType=facebook".
            if (getIntent().hasExtra(INTENT_EXTRA_LOGIN_TYPE_TOBIT))
            {
                url += "&LoginType=chayns";
            }
            else if (getIntent().hasExtra(INTENT_EXTRA_LOGIN_TYPE_FACEBOOK))
            {
                url += "&LoginType=facebook";

                if (getIntent().hasExtra(INTENT_EXTRA_PERMISSIONS))
                {
                    m_Permissions = getIntent().getStringArrayListExtra(INTENT_EXTRA_PERMISSIONS);
                }
            }
        }
        tapp.setUrl(SettingsManager.getINSTANCE().getLoginDialogUrl() + url);
        tapp.setLoadOnFirstShow(true);
        args.putParcelable("TAB_ARGS_PARCEL", tapp);

        // The Tab travels to the fragment as a parcel under the "TAB_ARGS_PARCEL" key, which the
        // fragment reads to know what to load.
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), args);

        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

        m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);


        // Lets LoginManager pick up or restore a login session for this activity, using the saved
        // state when recreated.
        LoginManager.getInstance().getSession(this, savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The fragment is added by an asynchronous commit, so its web view may not exist during
        // onCreate; permissions are applied here once it does.
        if (m_urlFragment != null && m_urlFragment.getWebView() != null)
        {
            m_urlFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
        }
        // Forwards the resume to the Amazon login request context so a login started in another
        // screen can complete when the user returns.
        if(LoginManager.getInstance().getAmazonRequestContext() != null){
            LoginManager.getInstance().getAmazonRequestContext().onResume();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (m_urlFragment != null && m_urlFragment.getWebView() != null)
        {
            m_urlFragment.getWebView().destroy();
        }
        if (m_OwnsLoginStarted)
        {
            LoginManager.getInstance().setLoginActivityStarted(false);
            LoginManager.getInstance().setAmazonRequestContext(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result finishes the activity, but finishing does not stop this call, so the
        // Google and Azure branches below still run.
        if (resultCode == RESULT_OK)
        {
            finish();
        }
        if (requestCode == GOOGLE_RESULTCODE)
        {
            Task<GoogleSignInAccount> googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(googleSignInAccount);
        }
        if (requestCode == AZURE_RESULTCODE
            && LoginManager.getInstance().getAzureClientApp() != null)
        {
            LoginManager.getInstance().getAzureClientApp().handleInteractiveRequestRedirect(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; that path logs out and hides the spinner.
     * A successful result without an ID token starts no login.
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> job)
    {
        try
        {
            GoogleSignInAccount user = job.getResult(ApiException.class);
            String idToken = user.getIdToken();
            if (idToken != null)
            {
                LoginManager.getInstance().login(LoginTypes.Google, idToken);
            }
        } catch (ApiException e)
        {
            LoginManager.getInstance().logout(false);
            hideWaitCursor();
            // The ApiException status code indicates the detailed failure reason.
            Log.d("SlitteActivity", "handleSignInResult:check Google Client ID", e);
        }
    }

    public void closeActivity()
    {
        finish();
    }

    @Subscribe
    public void onLoginDone(OnLoginDoneEvent event)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // With forced login the back key is ignored; otherwise the default back handling runs and,
        // 100 ms later on this thread's looper, a not-logged-in event is posted.
        if (!SettingsManager.getINSTANCE().isForceLogin())
        {
            super.onBackPressed();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getInstance().post(new OnLoggedInEvent(false));
                }
            }, 100);
        }
    }

    public void showWaitCursor()
    {
        if (m_waitCursor != null)
        {
            // Posting to the view lets callers from any thread show the spinner, since the
            // visibility change then runs on the UI thread.
            m_waitCursor.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Animation fadeIn = AnimationUtils
                            .loadAnimation(SlitteApp.getAppContext(),
                                    android.R.anim.fade_in);
                    m_waitCursor.setVisibility(View.VISIBLE);
                    m_waitCursor.setAnimation(fadeIn);
                }
            });
        }
    }

    public void hideWaitCursor()
    {
        if (m_waitCursor != null)
        {
            m_waitCursor.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The fade-out is only set when the spinner is currently shown, but it always
                    // ends up GONE.
                    if (m_waitCursor.getVisibility() == View.VISIBLE)
                    {
                        Animation fadeOut = AnimationUtils
                                .loadAnimation(SlitteApp.getAppContext(),
                                        android.R.anim.fade_out);
                        m_waitCursor.setAnimation(fadeOut);
                    }
                    m_waitCursor.setVisibility(View.GONE);
                }
            });
        }
    }
}
