package com.baidu.armvm.tracking;

/**
 * The tracking state of one play session: its record and its aggregated statistics.
 */
public class TrackingContext {
    private final BaseInfo baseInfo = new BaseInfo();
    private final StatisticalInfo statisticalInfo = new StatisticalInfo();
    /**
     * Number of accepted play-info samples. It is the divisor of the average delay and is updated
     * under the StatisticalInfo lock.
     */
    int playInfoCount;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public StatisticalInfo getStatisticalInfo() {
        return statisticalInfo;
    }
}
