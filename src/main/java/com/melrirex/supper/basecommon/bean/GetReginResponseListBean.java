/*
 * Wraps a single list of GetReginResponse items. The getter returns the stored list itself, which
 * stays null until set.
 */
package com.melrirex.supper.basecommon.bean;

import java.util.List;

public class GetReginResponseListBean {

        private List<GetReginResponse> getReginResponseList;

        public List<GetReginResponse> getGetReginResponseList() {
                return getReginResponseList;
        }

        public void setGetReginResponseList(List<GetReginResponse> getReginResponseList) {
                this.getReginResponseList = getReginResponseList;
        }
}
