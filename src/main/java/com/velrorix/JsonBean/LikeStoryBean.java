/*
 * Carries a server reply as a result string plus a list of StoryJsonBean; both are stored and
 * returned exactly as given, with no checks or copies.
 */
package com.velrorix.JsonBean;

import java.util.List;

public class LikeStoryBean {

    private String result;
    private List<StoryJsonBean> storys;

    public void setStorys(List<StoryJsonBean> storys) {
        this.storys = storys;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<StoryJsonBean> getStorys() {
        return storys;
    }

    public String getResult() {
        return result;
    }

}
