package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The web view as on Android, where a javascript: URL runs in the page shown: it also keeps the page URLs loaded. */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {

	/** Every page URL any web view loaded, in order (a test clears it). */
	public static final List<String> pages = new ArrayList<>();
	String pageUrl;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url != null && !url.startsWith("javascript:")) pages.add(pageUrl = url);
		super.loadUrl(url, additionalHttpHeaders);
	}
}
