package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Kiosk watchdog: unless renewed within interval ms, the page is reloaded (or fallbackUrl loaded);
 * ongoing repeats it every interval.
 */
public class WatchdogCall extends BaseChaynsCall {
    public static class WatchDogOptions {
        private boolean enabled, ongoing;
        private long interval;
        private String fallbackUrl;

        public WatchDogOptions(boolean aEnabled, boolean aOngoing, long aInterval, String aFallbackUrl) {
            enabled = aEnabled;
            ongoing = aOngoing;
            interval = aInterval;
            fallbackUrl = aFallbackUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isOngoing() {
            return ongoing;
        }

        public long getInterval() {
            return interval;
        }

        public String getFallbackUrl() {
            return fallbackUrl;
        }
    }

    @JSONRequired
    private boolean enabled;
    private boolean ongoing;
    private long interval;
    private String fallbackUrl;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().setWatchDog(new WatchDogOptions(enabled && interval > 0, ongoing, interval, fallbackUrl));
    }
}
