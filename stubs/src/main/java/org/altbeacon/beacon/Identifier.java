// Stand-in for the AltBeacon library's Identifier (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

/** A beacon identifier: a UUID (16 bytes), a major/minor (2 bytes) or other bytes. */
public class Identifier {

    private final byte[] value;

    Identifier(byte[] value) {
        this.value = value;
    }

    public static Identifier parse(String text) {
        String hex;
        if (text.toLowerCase().startsWith("0x")) {
            hex = text.substring(2);
        } else if (text.matches("[0-9]{1,5}")) {
            return fromInt(Integer.parseInt(text));
        } else {
            hex = UUID.fromString(text).toString().replace("-", "");
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Identifier(bytes);
    }

    public static Identifier fromInt(int intValue) {
        if (intValue < 0 || intValue > 0xffff) {
            throw new IllegalArgumentException("Identifiers can only be constructed from integers between 0 and 65535");
        }
        return new Identifier(new byte[]{(byte) (intValue >> 8), (byte) intValue});
    }

    public int toInt() {
        return new BigInteger(1, value).intValue();
    }

    public byte[] toByteArray() {
        return value.clone();
    }

    @Override
    public String toString() {
        if (value.length == 2) {
            return Integer.toString(toInt());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        if (value.length == 16) {
            return hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-').toString();
        }
        return "0x" + hex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
