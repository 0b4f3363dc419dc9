/*
 * Holds a result code and a describe text, both read-only through getters.
 */
package com.velrorix.JsonBean;

public class DeleteStoryResult {
    private String result;
    private String describe;

    public String getResult() {
        return result;
    }

    public String getDescribe() {
        return describe;
    }
}
