/*
 * Uses the right compound-drawable slot as a clear button. Focus and text changes add or remove
 * the icon there, and a touch released over that area empties the field. The icon is kept in
 * clearDrawable, so it can leave the slot and come back without being lost.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end while it has focus and text. Tapping the icon
 * empties the field and tells the {@link ClearEditTextLisenler}. The icon is the right compound
 * drawable from XML, or the platform's delete icon.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface ClearEditTextLisenler {
        void onCleared();
    }

    private Drawable clearDrawable;
    private ClearEditTextLisenler lisenler;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in getCompoundDrawables, whose order is left, top, right,
        // bottom.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete);
        }
        // setCompoundDrawables, unlike the WithIntrinsicBounds form, draws nothing without bounds,
        // so the bounds are set once here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearEditTextLisenler(ClearEditTextLisenler lisenler) {
        this.lisenler = lisenler;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the right slot means a tap on that area does nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // getTotalPaddingRight includes the drawable and its padding, so the hit zone runs
            // from the icon's left edge to the plain right padding. The vertical position isn't
            // checked.
            if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                // The empty text triggers onTextChanged, which hides the icon. Returning true
                // skips EditText's own touch handling for this tap.
                setText("");
                if (lisenler != null) {
                    lisenler.onCleared();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This method also overrides TextView's protected onTextChanged, so the superclass
        // constructor can call it before init has set clearDrawable; the null check covers that.
        if (clearDrawable != null) {
            setClearIconVisible(hasFocus() && s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
