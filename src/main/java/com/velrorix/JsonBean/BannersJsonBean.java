/*
 * Groups the result code, the banner list and a Notice holding text and a link. notice and its
 * fields are public, and the rest are read through getters.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /api/v2/home/banner: result "1" on success, the banners and the notice line.
 */
public class BannersJsonBean {
    private String result;
    private List<Bannaers> bannaers;
    public Notice notice;

    public String getResult() {
        return result;
    }

    public List<Bannaers> getBannaers() {
        return bannaers;
    }

    public static class Notice {
        public String content;
        public String url;
    }
}
