/*
 * Holds an RMB amount as a BigDecimal counted in fen (1/100 yuan); every arithmetic method returns
 * a new instance and leaves this one unchanged.
 */
package com.qualemex.game;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * 金额类
 */
public class MEMoney {

    private BigDecimal rmbFen;

    private MEMoney(BigDecimal rmbFen) {
        this.rmbFen = rmbFen;
    }

    /**
     * 获取真实人民币金额，单位：分
     *
     * @return 单位：分
     */
    public BigDecimal valueOfRMBFen() {
        return rmbFen;
    }


    /**
     * Formats through float with two decimals: 150 fen gives 1.5 yuan and "1.50"; the text follows
     * the default locale.
     */
    public String valueOfRMBYuanAsFloatString() {
        return String.format("%.2f", valueOfRMBYuan().floatValue());
    }


    /**
     * 获取真实人民币金额，单位：元
     *
     * @return 单位：元
     */
    public BigDecimal valueOfRMBYuan() {
        // Dividing by 100 always terminates, so no MathContext is needed here.
        return rmbFen.divide(new BigDecimal(100));
    }

    /**
     * 根据人民币面值创建金额，面值单位分
     *
     * @param rmbFen 面值单位分
     * @return 金额
     */
    public static MEMoney createFromRMBFen(BigDecimal rmbFen) {
        return new MEMoney(rmbFen);
    }


    /**
     * 根据人民币面值创建金额，面值单位元
     *
     * @param rmbYuan 面值单位元
     * @return 金额
     */
    public static MEMoney createFromRMBYuan(BigDecimal rmbYuan) {
        return new MEMoney(rmbYuan.multiply(new BigDecimal(100)));
    }

    /**
     * 与一个系数做乘法，每一次都返回一个新的金额
     *
     * @param rate 系数，可能是负数或者0
     * @return 运算后的金额
     */
    public MEMoney multiply(BigDecimal rate) {
        return new MEMoney(rmbFen.multiply(rate));
    }

    /**
     * 除以一个系数，每一次都返回一个新的金额
     *
     * @param rate 系数
     * @return 运算后的金额
     */
    public MEMoney divide(BigDecimal rate) {
        // DECIMAL64 keeps 16 significant digits, so 100 fen divided by 3 gives 33.33333333333333
        // instead of throwing for a non-terminating result.
        return new MEMoney(rmbFen.divide(rate, MathContext.DECIMAL64));
    }

    //保留两位有效数字，恰好为5时舍去
    public BigDecimal divide(MEMoney money) {
        // Example: 1 fen / 8 fen is 0.125, which rounds to 0.12; a zero divisor throws
        // ArithmeticException.
        MathContext mc = new MathContext(2, RoundingMode.HALF_DOWN);
        return rmbFen.divide(money.rmbFen, mc);
    }

    public MEMoney substract(BigDecimal money) {

        // Subtracts a raw fen amount; the result may be negative.
        return new MEMoney(rmbFen.subtract(money));

    }

}
