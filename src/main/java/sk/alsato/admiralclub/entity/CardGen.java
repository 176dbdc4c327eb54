/*
 * Plain card record holding numeric ids, the barcode code and its code type, a numeric state and a
 * state timestamp string. The getters for code, codeType and stateTime turn a null field into an
 * empty string, so these three never return null.
 */
package sk.alsato.admiralclub.entity;

public class CardGen {
    private int _rowId;
    private int _cardId;
    private String _code;
    private String _codeType;
    /*  1 - Zaregistrovana
        2 - Aktivovana */
    private int _state;
    /**
     * Text timestamp; after a successful activation it is written as yyyy-MM-dd'T'HH:mm:ss in
     * local time.
     */
    private String _stateTime;

    public int getRowId() { return _rowId; }
    public void setRowId(int rowId) { this._rowId = rowId; }

    public int getCardId() { return _cardId; }
    public void setCardId(int cardId) { this._cardId = cardId; }

    public String getCode() { return _code == null ? "": _code; }
    public void setCode(String code) { this._code = code; }

    public String getCodeType() { return _codeType == null ? "" : _codeType; }
    public void setCodeType(String codeType) { this._codeType = codeType; }

    public int getState() { return _state; }
    public void setState(int state) { this._state = state; }

    public String getStateTime() { return _stateTime == null ? "" : _stateTime; }
    public void setStateTime(String stateTime) { this._stateTime = stateTime; }
}
