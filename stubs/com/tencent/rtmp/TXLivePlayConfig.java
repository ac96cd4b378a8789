// Stand-in for the Tencent live SDK's TXLivePlayConfig: takes the cache settings and keeps none.
package com.tencent.rtmp;

public class TXLivePlayConfig {

    public void setAutoAdjustCacheTime(boolean autoAdjustCacheTime) {
    }

    public void setMinAutoAdjustCacheTime(float minAutoAdjustCacheTime) {
    }

    public void setMaxAutoAdjustCacheTime(float maxAutoAdjustCacheTime) {
    }

    public void setCacheTime(float cacheTime) {
    }
}
