package com.Renrivo.android.chayns.api.models;

public class VersionInfo {

    private boolean showUpdate;

    private AndroidStores androidStores;

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public AndroidStores getAndroidStores() {
        return androidStores;
    }

    /**
     * Newest version code in each store, 0 if none.
     */
    public static class AndroidStores {

        private int play;

        private int amazon;

        private int cloud;

        public int getPlay() {
            return play;
        }

        public int getAmazon() {
            return amazon;
        }

        public int getCloud() {
            return cloud;
        }
    }
}
