/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Encoder, which neither Android nor Java 17 has.
 * It encodes for real by handing on to java.util.Base64 (lines of 76 characters, each ended by a newline).
 * Compiled on its own and added to the jdk.unsupported module with --patch-module (see pom.xml).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
    private static final byte[] NEWLINE = {'\n'};

    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, NEWLINE).encodeToString(data);
    }
}
