/*
 * Keeps the clear mark in step with the text through a TextWatcher and intercepts a touch release
 * over the mark. The watcher adds or removes the right-hand compound drawable. onTouchEvent treats
 * that drawable being present as the sign that there is text to clear.
 */
package ralveno.trainlivestatus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that shows a clear mark at its end while it holds text; touching the
 * mark empties the field.
 */
public class ClearableEditText extends AutoCompleteTextView {
    /**
     * Its bounds are set once in the constructor, which setCompoundDrawables needs because it
     * draws the drawable at its own bounds.
     */
    private final Drawable clearMark;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Slot 2 is the right-hand drawable. The field shows no mark until the text first
                // changes.
                setCompoundDrawables(null, null, s.length() > 0 ? clearMark : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area starts at the width minus the right padding minus the mark width. For
        // example, width 400, padding 10 and mark 48 give x > 342. setText("") then runs the
        // watcher, which removes the mark; other touches go to normal handling.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clearMark.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
