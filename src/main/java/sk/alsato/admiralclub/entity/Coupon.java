/*
 * Coupon entity that adds numeric codes for coupon state (register, usage) and coupon type, plus a
 * server time string whose getter turns null into an empty string.
 */
package sk.alsato.admiralclub.entity;

public class Coupon extends CouponGen {
    
    /* Stavy kuponu */
    public static final int CouponStateRegister = 1;
    public static final int CouponStateUsage = 2;

    /* Typy kuponu */
    public static final int CouponTypeValue = 1;
    public static final int CouponTypeVisit = 2;
    public static final int CouponTypePresent = 3;

    private String _serverTime;

    public String getServerTime() { return _serverTime == null ? "" : _serverTime; }
    public void setServerTime(String serverTime) { this._serverTime = serverTime; }

}
