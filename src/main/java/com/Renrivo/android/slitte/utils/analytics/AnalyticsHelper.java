/*
 * Sends each analytics hit to every tracker in a list that holds one tracker for a fixed id plus
 * one per non-null entry of a static id list. The constructor reads the static enable flag and id
 * list only once, and getTracker caches the single instance it builds. So setEnableAnalytics and
 * setTrackingIds must be called before the first getTracker call. If analytics is disabled at that
 * moment, the list stays empty and every send method loops zero times.
 */
package com.Renrivo.android.slitte.utils.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsHelper {

    private GoogleAnalytics m_analytics;
    private Tracker m_global;
    private static AnalyticsHelper INSTANCE;
    private static boolean m_enableAnalytics = false;
    private ArrayList<Tracker> m_Trackers = new ArrayList<Tracker>();
    private static List<String> trackingIds = null;

    public AnalyticsHelper(Context context){
        if (m_enableAnalytics) {
            m_analytics = GoogleAnalytics.getInstance(context);
            m_global = m_analytics.newTracker("UA-00000000-0");
            m_global.enableAdvertisingIdCollection(true);
            m_Trackers.add(m_global);
            // A null or empty id list leaves only the fixed tracker, and null entries inside the
            // list are skipped rather than turned into trackers.
            if (trackingIds!=null && trackingIds.size()>0){
                for (int i =0; i < trackingIds.size();i++){
                    if (trackingIds.get(i)!=null)
                    {
                        Tracker tmpTracker = m_analytics.newTracker(trackingIds.get(i));
                        tmpTracker.enableAdvertisingIdCollection(true);
                        m_Trackers.add(tmpTracker);
                    }
                }
            }
        }

    }

    /**
     * The instance is created on the first call only; later calls ignore their context and any
     * later changes to the flag or ids.
     */
    public static AnalyticsHelper getTracker(Context context){

            if (INSTANCE == null)
                INSTANCE = new AnalyticsHelper(context);
            return INSTANCE;
    }

    public static void setEnableAnalytics(boolean enableAnalytics) {
        m_enableAnalytics = enableAnalytics;
    }

    public static void setTrackingIds(List<String> trackingIDs) {
        trackingIds  = trackingIDs;
    }

    public void logTime(String category, long value, String variable, String label){
        for (Tracker _tracker : m_Trackers) {
            _tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(variable).setLabel(label).build());
        }
    }

    /**
     * The screen name is set on each tracker before the screen-view hit is built, so that hit
     * carries it; the name also stays on the tracker for later hits.
     */
    public void sendView(String screen){
        for (Tracker _tracker : m_Trackers) {
            _tracker.setScreenName(screen);
            _tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void sendSocial(String network, String action, String target){
        for (Tracker _tracker : m_Trackers) {
            _tracker.send(new HitBuilders.SocialBuilder().setNetwork(network).setAction(action).setTarget(target).build());
        }
    }

    public void sendException(String ex, boolean fatal){
        for (Tracker _tracker : m_Trackers) {
            _tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ex).setFatal(fatal).build());
        }
    }

    public void sendEvent(String category, String action, String label, long value){
        for (Tracker _tracker : m_Trackers) {
            _tracker.send(new HitBuilders.EventBuilder().setCategory(category).setValue(value).setAction(action).setLabel(label).build());
        }
    }

    /**
     * The custom dimension is attached to a single screen-view hit rather than stored on the
     * tracker, so it applies to that hit only.
     */
    public void set(int number, String value){
        for (Tracker _tracker : m_Trackers) {
            _tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(number, value).build());
        }
    }
}
