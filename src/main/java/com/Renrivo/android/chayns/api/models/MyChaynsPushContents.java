/*
 * Pairs an enabled flag with a Location that holds site id, location id, name, color, color mode
 * and icon. setSiteId and setLocationId create the Location on first use. getIconUrl and
 * getLocation can be called before any Location exists. The other location getters read it
 * directly, so a Location must be set first through one of the setters.
 */
package com.Renrivo.android.chayns.api.models;

public class MyChaynsPushContents {

    private Location location;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setSiteId(String siteId) {
        if(location == null) {
            location = new Location();
        }
        location.siteId = siteId;
    }
    
    public void setLocationId(int locationId) {
        if (location == null) {
            location = new Location();
        }
        location.locationId = locationId;
    }
    
    public void setLocation(Location location) {
        if (this.location == null) {
            this.location = new Location();
        }
        // The argument replaces the Location outright, so passing null leaves no Location behind.
        this.location = location;
    }

    public String getIconUrl() {
        // Returns null when either the Location or its icon is missing, instead of reading through
        // them.
        if (location != null && location.icon != null) return location.icon.url;
        return null;
    }

    public String getColor() {
        return location.color;
    }

    public int getColorMode() {
        return location.colorMode;
    }

    public String getName() {
        return location.name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getLocationId() {
        return location.locationId;
    }

    public Location getLocation() {
        return location;
    }

    public String getSiteId() {
        return location.siteId;
    }

    /**
     * Inner non-static class, so each Location belongs to an enclosing MyChaynsPushContents; the
     * outer class writes its private fields directly, which Java permits within one top-level
     * class.
     */
    public class Location {

        private SiteIcon icon;
        private String color;
        private int colorMode;
        private String name;
        private int locationId;
        private String siteId;

        /**
         * Icon data for a site; getIconUrl exposes its url.
         */
        class SiteIcon {

            private String url;
            private int width;
            private int height;
            private int timestamp;

            public SiteIcon() {}
        }
    }
}
