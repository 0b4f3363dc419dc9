/*
 * Checks Security's two conversions against fixed expected values: EncryptPass on an ASCII
 * password and on a non-ASCII one, and DecryptMsg on one Base64 string.
 */
package com.im;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void passwordGoesOutAsHexSha256AndMessagesComeInFromBase64() {
        Security security = Security.getInstance();
        // what the backend stores and compares: lowercase hex SHA-256 of the UTF-8 password
        assertEquals("2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b",
                new String(security.EncryptPass("secret")));
        // A non-ASCII password makes the text-encoding step matter, not only the hashing.
        assertEquals("a621ab606db2a11f63edc576a729843b8269250dc324206871d90635ac5e531c",
                new String(security.EncryptPass("密码")));
        // Base64 (with the line breaks DEFAULT writes) of UTF-8 text
        assertEquals("欢迎加入剧组", security.DecryptMsg("5qyi6L+O5Yqg5YWl5Ymn57uE\n"));
    }
}
