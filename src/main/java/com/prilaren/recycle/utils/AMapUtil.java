/*
 * Turns a distance in metres into display text, in metres below one kilometre and kilometres
 * above.
 */
package com.prilaren.recycle.utils;

/**
 * 地图相关工具
 */
public class AMapUtil {

    /**
     * 距离（米）转为易读的文字：小于1000米为"xx米"，否则为保留一位小数的"x.x公里"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        // Integer division truncates rather than rounds: 2389 gives dis 23, shown as "2.3公里".
        int dis = lenMeter / 100;
        return (dis / 10) + "." + (dis % 10) + "公里";
    }
}
