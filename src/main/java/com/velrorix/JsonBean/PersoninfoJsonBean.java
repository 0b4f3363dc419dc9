/*
 * Pairs the reply's result code with the nested Personinfo; nothing here checks result, so the
 * caller decides whether personinfo is usable.
 */
package com.velrorix.JsonBean;

/**
 * Reply of /GetStoryPersonInfo: result "1" and the user's role settings in a story.
 */
public class PersoninfoJsonBean {
    private String result;
    private Personinfo personinfo;

    public String getResult() {
        return result;
    }

    public Personinfo getPersoninfo() {
        return personinfo;
    }
}
