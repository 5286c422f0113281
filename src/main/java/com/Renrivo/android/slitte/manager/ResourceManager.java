/*
 * Keeps an in-memory copy of the web view resource list, which is stored as JSON in preferences,
 * and looks entries up by URL. The singleton reads the preference when it is first created and
 * registers on the event bus, so each resources-changed event reloads the list from storage.
 * clearINSTANCE unregisters it and drops the instance, so the next getINSTANCE call builds a fresh
 * one.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

public class ResourceManager {

    private static ResourceManager INSTANCE;

    /**
     * Null when the preference is absent, and replaced whole on each reload rather than merged.
     */
    private WebviewResources m_wvResources;

    private ResourceManager() {
        loadWebviewResources();
        EventBus.getInstance().register(this);
    }

    public static ResourceManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceManager();
        }

        return INSTANCE;
    }

    public void clearINSTANCE() {
        if (INSTANCE != null) {
            EventBus.getInstance().unregister(INSTANCE);
        }
        INSTANCE = null;
    }

    /**
     * Called by the event bus for each resources-changed event; it rereads storage instead of
     * using any data carried by the event.
     */
    @Subscribe
    public void onWebviewRessourcesChanged(OnWebviewResourcesChanged event) {
        loadWebviewResources();
    }

    /**
     * The match ignores case and the first match wins; returns null for a null url, a missing or
     * empty list, or no match.
     */
    public WebviewResource getResource(String url) {
        if (url != null) {
            if (m_wvResources != null) {
                if (m_wvResources.getResources() != null && m_wvResources.getResources().size() > 0) {
                    for (WebviewResource widget : m_wvResources.getResources()) {
                        if (url.equalsIgnoreCase(widget.getUrl())) {
                            return widget;
                        }
                    }
                }
            }
        } return null;
    }

    private void loadWebviewResources() {
        String wvRes = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);

        if (wvRes != null) {
            m_wvResources = new Gson().fromJson(wvRes, WebviewResources.class);
        } else {
            m_wvResources = null;
        }
    }

    public static class Builder {

        /**
         * Only forces creation of the singleton, so the first load and the event registration
         * happen at that point.
         */
        public static void build() {
            getINSTANCE();
        }
    }
}
