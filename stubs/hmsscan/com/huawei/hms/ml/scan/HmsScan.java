package com.huawei.hms.ml.scan;

/** Stand-in (Huawei HMS Scan Kit): one decoded code. */
public class HmsScan {
    public static final int ALL_SCAN_TYPE = 0;

    public String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }
}
