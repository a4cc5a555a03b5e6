/*
 * Computes exponential backoff delays with optional random jitter and caps them at a maximum. Each
 * nextDelay call advances an attempt counter, and reset clears it. The fluent setters configure
 * the base delay, cap, multiplier and jitter ratio.
 */
package cn.alnora.clio.engine.websocket;

import java.math.BigDecimal;
import java.math.BigInteger;

public class RetryPolicy {

    private long baseDelay = 100;            // 基础延迟时间
    private long maxDelay = 10000;            // 最大延迟时间
    private int multiplier = 2;            // 指数级数倍率
    private int attempts;
    private double jitterRatio;

    /**
     * 获取下次重试时间
     *
     * @return milliseconds
     */
    public long nextDelay() {
        // The exponent is the attempt count before the increment, so the first call yields
        // baseDelay. BigInteger keeps large powers from overflowing before the cap is applied.
        BigInteger factor = BigInteger.valueOf(baseDelay).multiply(BigInteger.valueOf(multiplier).pow(attempts++));
        if (jitterRatio != 0) {
            double random = Math.random();
            // Example: base 100, multiplier 2, third call (exponent 2) gives 400. With ratio 0.5
            // and random 0.37, the jitter is 0.37*0.5*400=74.
            BigInteger jitter = BigDecimal.valueOf(random).multiply(BigDecimal.valueOf(jitterRatio)).multiply(new BigDecimal(factor)).toBigInteger();
            // The same random value picks the sign: floor(0.37*10)=3 is odd, so 74 is added,
            // giving 474.
            int ceil = (int) Math.floor(random * 10);
            if ((ceil & 1) == 0) {
                factor = factor.subtract(jitter);
            } else {
                factor = factor.add(jitter);
            }
        }
        // The cap is applied after jitter, so the result is at most maxDelay; longValue is then
        // exact.
        return factor.min(BigInteger.valueOf(maxDelay)).longValue();
    }

    /**
     * 设置基础延迟时间
     *
     * @param baseDelay 基础延迟时间
     * @return RetryPolicy
     */
    public RetryPolicy setBaseDelay(long baseDelay) {
        this.baseDelay = baseDelay;
        return this;
    }

    /**
     * 重置当前重试次数
     */
    public void reset() {
        attempts = 0;
    }

    /**
     * 获得当前重试次数
     *
     * @return 当前重试次数
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * 设置最大延迟时间
     *
     * @param maxDelay 最大延迟时间
     * @return RetryPolicy
     */
    public RetryPolicy setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    /**
     * 设置指数级数倍率
     *
     * @param multiplier 指数级数倍率
     * @return RetryPolicy
     */
    public RetryPolicy setMultiplier(int multiplier) {
        this.multiplier = multiplier;
        return this;
    }

    /**
     * 设置抖动范围
     *
     * @param jitterRatio 抖动范围
     * @return RetryPolicy
     */
    public RetryPolicy setJitterRatio(double jitterRatio) {
        this.jitterRatio = jitterRatio;
        return this;
    }
}
