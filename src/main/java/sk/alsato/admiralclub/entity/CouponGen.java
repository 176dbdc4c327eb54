/*
 * Plain coupon record holding ids, a type id, the barcode code and its code type, a display value,
 * an image URL, a numeric state and a state timestamp. The getters for code, codeType and
 * stateTime turn null into an empty string, while getValue and getImageUrl return the field as it
 * is and so can give null.
 */
package sk.alsato.admiralclub.entity;

public class CouponGen {
    private int _rowId;
    private int _couponId;
    private int _typeId;
    private String _code;
    private String _codeType;
    private String _value;
    private String _imageUrl;
    /* - 1 - Zaregistrovany
       - 2 - Pouzity                    */
    private int _satet;
    private String _stateTime;

    public int getRowId() { return _rowId; }
    public void setRowId(int rowId) { this._rowId = rowId; }

    public int getCouponId() { return _couponId; }
    public void setCouponId(int couponId) { this._couponId = couponId; }

    public int getTypeId() { return _typeId; }
    public void setTypeId(int typeId) { this._typeId = typeId; }

    public String getCode() { return _code == null ? "" : _code; }
    public void setCode(String code) { this._code = code; }

    public String getCodeType() { return _codeType == null ? "" : _codeType; }
    public void setCodeType(String codeType) { this._codeType = codeType; }

    public String getValue() { return _value; }
    public void setValue(String value) { this._value = value; }

    public String getImageUrl() { return _imageUrl; }
    public void setImageUrl(String imageUrl) { this._imageUrl = imageUrl; }

    public int getSatet() { return _satet; }
    public void setSatet(int satet) { this._satet = satet; }

    public String getStateTime() { return _stateTime == null ? "" : _stateTime; }
    public void setStateTime(String stateTime) { this._stateTime = stateTime; }
}
