package standin;

import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;
import com.Renrivo.android.slitte.manager.SettingsManager;

import org.robolectric.util.ReflectionHelpers;

import io.flic.poiclib.FlicManager;

/** A new app process: without the singletons (settings, login session, Flic buttons) an earlier test's app left in this JVM. */
public final class NewProcess {

	public static void reset() {
		ReflectionHelpers.setStaticField(SettingsManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(SessionV2.class, "m_activeSession", null);
		ReflectionHelpers.setStaticField(ChanysFlicManager.class, "instance", null);
		ReflectionHelpers.setStaticField(FlicManager.class, "manager", null);
	}

	/** The app, started in a new process: a test's @Config(application = NewProcess.App.class). */
	public static class App extends SlitteApp {
		@Override
		public void onCreate() {
			reset();
			super.onCreate();
		}
	}
}
