/*
 * Same shape as LikeStoryBean: a result string and a StoryJsonBean list, each held by reference
 * and returned unchanged, with no validation of either.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * 来着服务器的广场故事
 */
public class SquareResult {

    private String result;
    private List<StoryJsonBean> storys;

    public void setResult(String result) {
        this.result = result;
    }

    public void setStorys(List<StoryJsonBean> storys) {
        this.storys = storys;
    }

    public String getResult() {
        return result;
    }

    public List<StoryJsonBean> getStorys() {
        return storys;
    }

}
