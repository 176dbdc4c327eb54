/*
 * Adapts Android's three-callback TextWatcher to a one-method listener. Only onTextChanged is
 * forwarded, with the EditText given at construction and the new text as a String; the before and
 * after callbacks do nothing.
 */
package sk.welvilor.common.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells a TextWatcherListener the new text of its EditText after each change.
 */
public class TextWatcherAdapter implements TextWatcher {

	public interface TextWatcherListener {
		void onTextChanged(EditText view, String text);
	}

	private final EditText view;
	private final TextWatcherListener listener;

	public TextWatcherAdapter(EditText editText, TextWatcherListener listener) {
		this.view = editText;
		this.listener = listener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(view, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
