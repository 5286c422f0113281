package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * Starts the app as Android does (the stand-in server must run, see StandInSite): the launcher's splash screen, then the
 * SlitteActivity it starts, until the first tapp has loaded and the first start's data download has run.
 */
public final class MainScreen {

	@SuppressWarnings("unchecked")
	public static SlitteActivity launch() throws ClassNotFoundException {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The same, started by another intent (a link, a shortcut, a notification) to the activity it resolves to. */
	@SuppressWarnings("unchecked")
	public static SlitteActivity launch(Intent launcher) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		launcher.setPackage(app.getPackageName());
		String splashClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;	// from the manifest
		Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(splashClass), launcher.setClassName(app, splashClass)).setup().get();
		Intent next = null;
		for (int i = 0; next == null && i < 400; i++) {
			idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		SlitteActivity main = Robolectric.buildActivity(SlitteActivity.class, next).setup().visible().get();
		for (int i = 0; i < 60 || loadedUrl() == null && i < 400; i++) idle();	// 3 s on: the first start's download of all data
		return main;
	}

	/** The web view of the tapp the main screen shows. */
	public static ChaynsWebView webView() {
		Fragment current = BaseNavigationManager.getINSTANCE().getCurrentFragment();
		return current instanceof NewURLFragment ? ((NewURLFragment) current).getWebView() : null;
	}

	/** The page URL the current tapp's web view loaded last (not a javascript: URL run in it). */
	public static String loadedUrl() {
		ChaynsWebView web = webView();
		return web == null ? null : ((PageWebViewShadow) Shadow.extract(web)).pageUrl;
	}

	/** Runs the main looper's tasks and the app's services started meanwhile, as Android would. */
	@SuppressWarnings("unchecked")
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (service.getComponent() != null) try {
				Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
