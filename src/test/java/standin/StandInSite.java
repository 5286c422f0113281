package standin;

import android.net.Uri;

import com.Renrivo.android.slitte.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Starts the stand-in server on a fresh copy of its site data, on the port of the app's server_url setting. */
public final class StandInSite {

	public static int port() {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
	}

	public static StandInServer start() throws IOException {
		File data = File.createTempFile("site", ".json");
		Files.copy(Paths.get("stubs/server/site.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new StandInServer(port(), data).start();
	}
}
