/*
 * An edit text that shows a clear icon at its right edge while it has focus and holds text;
 * touching the icon empties the field and notifies a Listener. In init the view registers itself
 * as its own touch and focus listener, and the listener setters only store the caller's listeners,
 * which are called after the view's own handling. A cached copy of the text is updated by every
 * setText call and on gaining focus, and isTextChanged, rollbackText and acceptText work against
 * it. A released back key before the IME reaches the keyboard-close callback, and editor actions
 * record whether an action key was pressed.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener,
        TextWatcherAdapter.TextWatcherListener {

    private Drawable clearIcon;
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;

    private TextView.OnEditorActionListener editorActionListener;
    private String cachedText;

    private Listener listener;

    public void setColorOnTextChanged(int colorOnTextChanged) {
        this.colorOnTextChanged = colorOnTextChanged;
    }

    private int colorOnTextChanged;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setKeyboardCloseListener(OnClickListener keyboardClose) {
        this._keyboardClose = keyboardClose;
    }

    private OnClickListener _keyboardClose;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts only to the release of back, so the callback runs once per press; the event still
        // goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (_keyboardClose != null)
                _keyboardClose.onClick(this);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stored rather than registered, so this view stays the registered touch listener; onTouch
        // forwards to it.
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        // Stored and called from onFocusChange after the clear icon has been updated.
        focusChangeListener = f;
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Stored and called from onEditorAction.
        editorActionListener = listener;
    }

    // BEGIN: OnTouchListener ============================================================
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The right compound drawable slot holds the icon only while it is visible. A touch counts
        // as on the icon when x lies in a strip as wide as the icon inside the right padding; e.g.
        // width 400, padding 10 and icon 32 give x > 358.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight()
                    - clearIcon.getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (listener != null) {
                        listener.didClearText();
                    }
                }
                // Every event on the icon is consumed, not only the release, so the caller's touch
                // listener never sees touches there; the text is cleared only on ACTION_UP.
                return true;
            }
        }

        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }
    // END: OnTouchListener --------------------------------------------------------------

    private boolean actionKeyPressed;

    public boolean isActionKeyPressed() {
        return actionKeyPressed;
    }

    // BEGIN: OnEditorActionListener =====================================================
    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_SEND) {
            // True when getImeOptions has no bits beyond the action code, e.g. options equal to
            // IME_ACTION_DONE and a DONE action; any extra flag in the options makes the OR larger
            // than actionCode, so the result is false.
            actionKeyPressed = ((getImeOptions() | actionCode) == actionCode);
        } else {
            actionKeyPressed = false;
        }

        if (editorActionListener != null)
            editorActionListener.onEditorAction(this, actionCode, new  KeyEvent(KeyEvent.ACTION_UP, actionCode));
        super.onEditorAction(actionCode);
    }

    // END: OnEditorActionListener --------------------------------------------------------

    // BEGIN: OnFocusChangeListener ======================================================
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
        	// Gaining focus resets the cache, so isTextChanged compares against the text as it was
        	// when focus arrived.
        	cachedText = this.getText().toString();
        	setClearIconVisible(cachedText != null && cachedText.length()>0);
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }
    // END: OnFocusChangeListener --------------------------------------------------------



    // BEGIN: TextWatcherListener ======================================================
    @Override
    public void onTextChanged(EditText view, String text) {
        if (isFocused()) {

            // A zero color means no background change.
            if(colorOnTextChanged!=0)
                super.setBackgroundColor(colorOnTextChanged);

            // Only edits made while focused reset the action flag and toggle the icon; text set on
            // an unfocused field leaves the icon hidden.
            actionKeyPressed = false;
            setClearIconVisible(text != null && text.length()>0);
        }
    }
    // END: TextWatcherListener --------------------------------------------------------

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every setText call also overwrites the cache, including clearing through the icon and
        // rollbackText, so isTextChanged is false right after such a call.
        if(text!=null)
            cachedText = text.toString();
        else
            cachedText = null;
    }
    
    public void rollbackText() {
    	setText(cachedText);
    }

    //update cache
    public void acceptText() {
        cachedText = getText().toString();
    }

    public String getCachedText() {
        return cachedText;
    }

    public boolean isTextChanged() {
        // Needs a non-null cache: after setText(null) the cache is null and this call throws a
        // NullPointerException.
        return !cachedText.equals(getText().toString());
    }

    private void init() {

        // A right drawable given in the layout is used as the icon, otherwise a platform drawable;
        // bounds are set because setCompoundDrawables draws with whatever bounds the drawable
        // already has.
        clearIcon = this.getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        // Registered through super, because this class's own setters only store the caller's
        // listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are kept and only the right slot changes.
        Drawable x = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }
  
    public interface Listener {
        public void didClearText();
    }
}
