package sk.welvilor.common.codelist;

import java.util.ArrayList;

/**
 * Gets the items picked in a code-list dialog; null from CodeListDialogFromTo means "all".
 */
public interface CodeListValueSelectedListener {
	void onValueSelected(String codeListCode, ArrayList<CodeListItem> values);
}
