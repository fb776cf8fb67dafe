/*
 * Turns a string's length into decimal text left-padded to three characters, prepending
 * StringDecoder.decode(1) once for each missing digit.
 */
package com.ralsanor.Utils;

import app.strings.StringDecoder;

public class LengthPrefixer {
    public static String lengthPrefix(String keyString) {
        StringDecoder.decode(0);
        String keyLengthString;
        try {
            String commonKeyString = keyString;
            keyLengthString = String.valueOf(commonKeyString.length());
            int len = keyLengthString.length();
            // Left-pad the length to three characters
            if (len < 3) {
                StringBuilder sb2 = new StringBuilder();
                // For example, a 12-character key gives "12" with len 2, so one pad is prepended;
                // lengths of 100 or more skip padding entirely.
                int loop = 3 - len;
                for (int i = 0; i < loop; i++) {
                    sb2.append(StringDecoder.decode(1));
                }
                sb2.append(keyLengthString);
                keyLengthString = sb2.toString();
            }
        } catch (Exception exception) {
            // A null keyString throws at length(), so the result here becomes
            // StringDecoder.decode(2) instead of a padded length.
            exception.printStackTrace();
            keyLengthString = StringDecoder.decode(2);
        }
        return keyLengthString;
    }
}
