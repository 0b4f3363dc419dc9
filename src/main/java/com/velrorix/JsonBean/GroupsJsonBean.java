/*
 * Carries a server reply as a result string and a list of Groups; the setter stores the given list
 * itself and the getter returns that same list.
 */
package com.velrorix.JsonBean;

import java.util.List;

public class GroupsJsonBean {

    private String result;
    private List<Groups> groups;
    public void setResult(String result) {
        this.result = result;
    }
    public void setGroups(List<Groups> groups) {
        this.groups = groups;
    }
    public String getResult() {
        return result;
    }
    public List<Groups> getGroups() {
        return groups;
    }
  
}
