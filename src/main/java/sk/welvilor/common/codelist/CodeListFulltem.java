/*
 * Holds one code-list entry together with the extra measurement data written by
 * CodeListFullItemStorage: a second reference id, a unit, a float minimum, maximum and step, and
 * two flags. Only getUnit alters a value, returning an empty string in place of null.
 */
package sk.welvilor.common.codelist;

public class CodeListFulltem extends CodeListItem {
    private static final long serialVersionUID = 2131165266L;

    private int _codeRefId2;
    private String _unit;
    private float _valueMin;
    private float _valueMax;
    private float _valueStep;
    /**
     * Separate from the inherited public IsChecked, which the adapter and the from-to dialog read;
     * setting one does not change the other.
     */
    private boolean _checked;
    private boolean _valueLess;
    private boolean _valueMore;

    public int getCodeRefId2() {
        return _codeRefId2;
    }

    public void setCodeRefId2(int codeRefId2) {
        this._codeRefId2 = codeRefId2;
    }

    public String getUnit() {
        return _unit == null ? "" : _unit;
    }

    public void setUnit(String unit) {
        this._unit = unit;
    }

    public float getValueMin() {
        return _valueMin;
    }

    public void setValueMin(float valueMin) {
        this._valueMin = valueMin;
    }

    public float getValueMax() {
        return _valueMax;
    }

    public void setValueMax(float valueMax) {
        this._valueMax = valueMax;
    }

    public float getvalueStep() {
        return _valueStep;
    }

    public void setvalueStep(float valueStep) {
        this._valueStep = valueStep;
    }

    public boolean getChecked() {
        return _checked;
    }

    public void setChecked(boolean checked) {
        this._checked = checked;
    }

    public boolean getValueLess() {
        return _valueLess;
    }

    public void setValueLess(boolean valueLess) {
        this._valueLess = valueLess;
    }

    public boolean getValueMore() {
        return _valueMore;
    }

    public void setValueMore(boolean valueMore) {
        this._valueMore = valueMore;
    }
}
