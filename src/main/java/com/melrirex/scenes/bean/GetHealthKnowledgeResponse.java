/*
 * Carries one page of article entries, each with an id, an image link and a title, plus whether
 * another page exists, which a pager can read to decide when to stop.
 */
package com.melrirex.scenes.bean;

import java.util.List;

/** One page of health articles. */
public class GetHealthKnowledgeResponse {
    private boolean hasNextPage;
    private List<HealthBean> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<HealthBean> getList() {
        return list;
    }

    /**
     * The only setter, so a caller can replace the page's list.
     */
    public void setList(List<HealthBean> list) {
        this.list = list;
    }

    public static class HealthBean {
        private int id;
        private String imgUrl;
        private String title;

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
