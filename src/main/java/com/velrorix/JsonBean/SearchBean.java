/*
 * Carries a search response made of a result string, position and direction strings, and a list of
 * HotBean.StorysEntity items that reuses HotBean's nested entity type. Every field is stored and
 * returned exactly as set, with no defaults beyond null and no validation.
 */
package com.velrorix.JsonBean;

import java.util.List;

public class SearchBean {

    private String result;
    private String position;
    private String direction;
    private List<HotBean.StorysEntity> storys;

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStorys(List<HotBean.StorysEntity> storys) {
        this.storys = storys;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getPosition() {
        return position;
    }

    public List<HotBean.StorysEntity> getStorys() {
        return storys;
    }

    public String getResult() {
        return result;
    }

    public String getDirection() {
        return direction;
    }
}
