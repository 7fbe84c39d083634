/*
 * Reports a guess of keyboard show and hide to an optional listener. Gaining focus counts as
 * shown, and a back key seen before the input method counts as hidden.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class DetectKeyboardEditText extends BXTEditText {
    /**
     * The keyboard itself can't be detected reliably,
     * so this only reports gaining focus (shown) and the back key (hidden).
     */
    public interface OnDetectKeyboard {
        public void onKeyboardShow();
        public void onKeyboardHide();
    }

    private OnDetectKeyboard mOnDetectKeyboard;

    public DetectKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDetectKeyboard(OnDetectKeyboard onDetectKeyboard) {
        mOnDetectKeyboard = onDetectKeyboard;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (mOnDetectKeyboard != null) {
            // Losing focus reports nothing.
            if (focused) {
                mOnDetectKeyboard.onKeyboardShow();
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mOnDetectKeyboard != null) {
            // The action is not checked, so the key-down and key-up of one back press can each
            // call onKeyboardHide. The event is then passed on to super unconsumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mOnDetectKeyboard.onKeyboardHide();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
