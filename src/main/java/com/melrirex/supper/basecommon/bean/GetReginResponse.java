package com.melrirex.supper.basecommon.bean;

import java.util.List;

/**
 * A region (province, city or county) with its code and the regions under it.
 */
public class GetReginResponse {
    private String name;
    private String code;
    private List<GetReginResponse> children;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<GetReginResponse> getChildren() {
        return children;
    }
}
