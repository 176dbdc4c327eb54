/*
 * Serializable value object for one code-list row: database row id, code id, optional reference
 * id, code, display name, type, language and sort position, plus a mutable IsChecked flag for
 * selection in lists.
 */
package sk.welvilor.common.codelist;

import java.io.Serializable;

public class CodeListItem implements Serializable {
    private static final long serialVersionUID = 2131165267L;

    private long _rowId;

    private int  _codeId;
    private int _codeRefId;
    private String _code;
    private String _name;
    private String _type;
    private String _language;
    private int _position;

    /**
     * CodeListItemAdapter highlights rows where this is true, and CodeListDialogFromTo keeps its
     * from/to selection in it.
     */
    public boolean IsChecked;

    public long getRowId() {
        return _rowId;
    }

    public void setRowId(long rowId) {
        this._rowId = rowId;
    }

    public int getCodeId() {
        return _codeId;
    }

    public void setCodeId(int codeId) {
        this._codeId = codeId;
    }

    public int getCodeRefId() {
        return _codeRefId;
    }

    public void setCodeRefId(int codeRefId) {
        this._codeRefId = codeRefId;
    }

    /**
     * Code and name never return null; a missing value reads as an empty string.
     */
    public String getCode() {
        return _code == null ? "" : _code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String getName() {
        return _name == null ? "" : _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getLanguage(){
        return _language;
    }

    public void setLanguage(String lang) {
        this._language = lang;
    }

    public int getPosition(){
        return _position;
    }

    public void setPosition(int position) {
        this._position = position;
    }

    /**
     * Returns the name, so anything that shows items through toString shows their names.
     */
    @Override
    public String toString(){
        return getName();
    }
}
