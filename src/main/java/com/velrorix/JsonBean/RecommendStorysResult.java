/*
 * Pairs the result code with a list of posters; each poster keeps its own id together with the id
 * and title of the story it recruits for, so the story can be found from the poster.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /GetRecommendStorys: result "1" on success and the recruiting posters, each a story.
 */
public class RecommendStorysResult {
    private String result;
    private List<PosterlistEntity> posterlist;

    public String getResult() {
        return result;
    }

    public List<PosterlistEntity> getPosterlist() {
        return posterlist;
    }

    public static class PosterlistEntity {
        private String posterid;
        private String storyid;
        private String title;

        public String getPosterid() {
            return posterid;
        }

        public String getStoryid() {
            return storyid;
        }

        public String getTitle() {
            return title;
        }
    }
}
