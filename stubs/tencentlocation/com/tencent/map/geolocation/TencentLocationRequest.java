package com.tencent.map.geolocation;

/** Part of the Tencent location stand-in (see TencentLocationManager): how often to report fixes. */
public class TencentLocationRequest {
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
