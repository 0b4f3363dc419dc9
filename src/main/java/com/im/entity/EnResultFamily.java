/*
 * Response listing families. Each FamilyInfo exposes its stored fields through getters whose names
 * differ from the fields: title reads name, portrait reads avatar and creator name reads nick.
 */
package com.im.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class EnResultFamily extends EnResultBase {
    public ArrayList<FamilyInfo> famliylist;

    public static class FamilyInfo {
        private String id;
        private String name;
        private String creatorid;
        private String nick;
        private String intro;
        private String avatar;
        private String inFamily;
        private int created;
        private int count;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return name;
        }

        public String getPortrait() {
            return avatar;
        }

        public boolean isMember() {
            // Membership is the flag string "1"; null or any other value means not a member.
            return TextUtils.equals(inFamily, "1");
        }

        public String getIntro() {
            return intro;
        }

        public String getCreatorname() {
            return nick;
        }

        public int getNumber() {
            // Returns count as stored; it stays 0 when it is never set.
            return count;
        }
    }
}
