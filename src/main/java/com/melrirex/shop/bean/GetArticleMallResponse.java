/*
 * Carries one page of mall articles, each with an image link, a title and the link to open, and
 * whether another page exists, for paging.
 */
package com.melrirex.shop.bean;

import java.util.List;

/** One page of mall articles; each opens its linkUrl. */
public class GetArticleMallResponse {
    private boolean hasNextPage;
    private List<ArticleMallBean> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ArticleMallBean> getList() {
        return list;
    }

    /**
     * The only setter, so a caller can swap the page's list after it is read.
     */
    public void setList(List<ArticleMallBean> list) {
        this.list = list;
    }

    public static class ArticleMallBean {
        private String imgUrl;
        private String title;
        private String linkUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
