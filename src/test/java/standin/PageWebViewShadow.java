package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The web view as on Android, where a javascript: URL runs in the page shown: it also keeps the page URL loaded last. */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {

	String pageUrl;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url != null && !url.startsWith("javascript:")) pageUrl = url;
		super.loadUrl(url, additionalHttpHeaders);
	}
}
