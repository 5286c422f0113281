// Stand-in for the AltBeacon library's Region (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon;

import java.util.List;

/** Beacons whose first identifiers equal the region's; a null identifier matches any value. */
public class Region {

    private final String uniqueId;
    private final Identifier[] identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = new Identifier[]{id1, id2, id3};
    }

    public Identifier getId1() {
        return identifiers[0];
    }

    public Identifier getId2() {
        return identifiers[1];
    }

    public Identifier getId3() {
        return identifiers[2];
    }

    public String getBluetoothAddress() {
        return null;
    }

    public boolean matchesIdentifiers(List<Identifier> beaconIdentifiers) {
        for (int i = 0; i < identifiers.length; i++) {
            if (identifiers[i] != null && (i >= beaconIdentifiers.size() || !identifiers[i].equals(beaconIdentifiers.get(i)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return uniqueId;
    }
}
