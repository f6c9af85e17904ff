/*
 * Turns a string into the 32-character lower-case hex form of its MD5 digest.
 */
package net.ixtevo.client.tools;

import java.security.MessageDigest;

/**
 * MD5 hashing of strings.
 */
public class MD5Encoder {

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of the given text
     */
    public static String encode(String text) throws FireflyClientException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing 0x100 forces three hex digits so that substring(1) keeps a leading zero:
                // byte 0x0a gives 0x10a, then "10a", then "0a".
                hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new FireflyClientException(e, "MD5 encoding failed.");
        }
    }
}
