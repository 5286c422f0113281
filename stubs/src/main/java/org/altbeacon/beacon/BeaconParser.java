// Stand-in for the AltBeacon library's BeaconParser (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a layout such as "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24": byte offsets into the
 * manufacturer data (company id first, little endian) of the matching prefix (m) and identifiers (i).
 */
public class BeaconParser {

    private static final Pattern TERM = Pattern.compile("([a-z]):(\\d+)-(\\d+)(?:=([0-9a-fA-F]+))?");

    private int matchOffset;
    private byte[] matchBytes = new byte[0];
    private final List<int[]> identifierRanges = new ArrayList<>();

    public BeaconParser setBeaconLayout(String layout) {
        for (String term : layout.split(",")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
            }
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            if (m.group(1).equals("m")) {
                matchOffset = start;
                matchBytes = Identifier.parse("0x" + m.group(4)).toByteArray();
            } else if (m.group(1).equals("i")) {
                identifierRanges.add(new int[]{start, end});
            }
        }
        return this;
    }

    /** The identifiers of a beacon whose manufacturer data fits this layout, else null. */
    public List<Identifier> parse(byte[] manufacturerData) {
        if (manufacturerData.length < matchOffset + matchBytes.length || !Arrays.equals(matchBytes,
                Arrays.copyOfRange(manufacturerData, matchOffset, matchOffset + matchBytes.length))) {
            return null;
        }
        List<Identifier> identifiers = new ArrayList<>();
        for (int[] range : identifierRanges) {
            if (range[1] >= manufacturerData.length) {
                return null;
            }
            identifiers.add(new Identifier(Arrays.copyOfRange(manufacturerData, range[0], range[1] + 1)));
        }
        return identifiers;
    }
}
