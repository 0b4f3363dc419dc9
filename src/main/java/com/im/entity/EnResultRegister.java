/*
 * Registration response holding the user profile plus an IM token and a token. isNew reads the
 * nested user's flag.
 */
package com.im.entity;

public class EnResultRegister extends EnResultBase {
    public UserInfo user;
    public String imtoken;
    public String token;

    public boolean isNew() {
        // True only for the exact string "1". This dereferences user and user.isNew directly, so
        // both must be present before calling.
        return user.isNew.equals("1");
    }

    public static class UserInfo {
        public String id;
        public String nick;
        public String avatar;
        public String sex;
        public String intro;
        public String issigned;
        public String isNew;
    }
}
