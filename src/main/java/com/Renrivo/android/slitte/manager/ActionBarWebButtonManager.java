/*
 * A single-instance enum that keeps web button data in a static SparseArray keyed by int, with
 * put, remove, lookup and index-based access, and logs entry in each accessor. A holder's
 * loadJSMethod runs its native callback when one is set, and otherwise evaluates its method name
 * as JavaScript in its WebView.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.Logger;

public enum ActionBarWebButtonManager {


    INSTANCE,;


    public static ActionBarWebButtonManager getInstance() {
        return INSTANCE;
    }


    //Speichert die WebButton Daten
    final private static SparseArray<WebButtonDataHolder> m_spaWebButtonData = new SparseArray<>();

    public void putItem(int key, WebButtonDataHolder webButtonDataHolder) {
        Logger.enter();
        m_spaWebButtonData.put(key, webButtonDataHolder);
    }


    public void removeItem(int iKey) {
        Logger.enter();
        m_spaWebButtonData.remove(iKey);
    }


    public WebButtonDataHolder getItem(int iKey) {
        Logger.enter();
        return m_spaWebButtonData.get(iKey);
    }

    public int getCount() {
        Logger.enter();
        return m_spaWebButtonData.size();
    }

    public int getKeyAtIndex(int i) {
        Logger.enter();
        return m_spaWebButtonData.keyAt(i);
    }

    public class WebButtonDataHolder {
        public String strButtonText;
        public String strMethodeName;
        public WebView webView;
        public Callback<Void> callback;

        public void loadJSMethod(){

            // The callback takes precedence when both are set; otherwise webView must be non-null
            // and the name is appended as-is, so a name of refresh() loads javascript:refresh().
            if(callback != null){
                callback.callback(null);
            }else {
                webView.loadUrl("javascript:" + strMethodeName);
            }
        }
    }
}
