/*
 * Turns an edit text into a tag control with two looks: a small button style with a hint and an
 * enlarged editable style. The first time the view enters each style, it waits for a pre-draw pass
 * to measure its size, caches that size and reports it through OnChangeEditable. Later switches
 * report the cached size at once. saveLayoutConfig takes a snapshot of translation, size and
 * padding, and loadLayoutConfig restores it and clears it, so the two calls must alternate.
 */
package com.valralin.bxt.ui.widget.calendar.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.DetectKeyboardEditText;
import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class AddTagBtn extends DetectKeyboardEditText {
    private static final String TAG = LogUtils.makeLogTag(AddTagBtn.class);

    /**
     * Zero means the size for this style has not been measured yet. Once set, the shown code never
     * resets it.
     */
    private int enableLayoutWidth;
    private int disableLayoutWidth;

    private int enableLayoutHeight;
    private int disableLayoutHeight;

    /**
     * Holds the layout snapshot as Intent extras between a save and a load. Null means there is
     * nothing to restore.
     */
    private Intent previousIntent;

    public interface OnChangeEditable {
        void onChangeEditable(int viewWidth, int viewHeight);
    }

    public AddTagBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddTagBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * After delay milliseconds, this takes focus and asks the input method to show the soft
     * keyboard for this view.
     */
    public void onForceClick(int delay) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                AddTagBtn.this.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(AddTagBtn.this, 0);
            }
        }, delay);
    }

    public void enableEditable(final OnChangeEditable onChangeEditable) {
        if (enableLayoutWidth == 0) setPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 너비값이 달라지기 시작하면 그때를 포착해야한다.

                if (enableLayoutWidth == 0 && disableLayoutWidth != getWidth()) {
                    enableLayoutWidth = getWidth();
                    enableLayoutHeight = getHeight();
                    onChangeEditable.onChangeEditable(enableLayoutWidth, enableLayoutHeight);
                } else {
                    // Returning true lets this frame draw and keeps the listener registered for
                    // the next frame.
                    return true;
                }

                // Returning false cancels this frame and makes the wrapper remove the listener.
                return false;
            }
        });

        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        this.setTextColor(0xffffffff);
        this.setText("");
        this.setHint(getContext().getString(R.string.calendar_add_hint));
        this.setHintTextColor(0xffbdbdbd);

        // On later calls the size is already known, so it is reported here. On the first call, the
        // pre-draw listener reports it instead.
        if (enableLayoutWidth > 0) {
            onChangeEditable.onChangeEditable(enableLayoutWidth, enableLayoutHeight);
        }
    }

    public void disableEditable(final OnChangeEditable onChangeEditable) {
        if (disableLayoutWidth == 0) {
            setPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Requiring a positive width waits until the view has actually been laid out.
                    if (disableLayoutWidth == 0 && getWidth() > 0) {
                        // 처음에만 한번 사이즈 구한다.
                        disableLayoutWidth = getWidth();
                        disableLayoutHeight = getHeight();
                        onChangeEditable.onChangeEditable(disableLayoutWidth, disableLayoutHeight);
                    } else {
                        return true;
                    }

                    return false;
                }
            });
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        this.setTextColor(0xff2e2e33);
        this.setText("");
        this.setHint(getContext().getString(R.string.calendar_add_btn));
        this.setHintTextColor(0xffffffff);

        // Dropping focus ends editing when the view returns to button style.
        clearFocus();

        if (disableLayoutWidth > 0) {
            onChangeEditable.onChangeEditable(disableLayoutWidth, disableLayoutHeight);
        }
    }

    /**
     * Wraps the listener so that it removes itself the first time the inner listener returns
     * false. That false is passed on, which also cancels the frame it was captured on.
     */
    private void setPreDrawListener(final ViewTreeObserver.OnPreDrawListener listener) {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!listener.onPreDraw()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }

                return true;
            }
        });
    }

    // state 원상 복구하기 전에 절대로 불리지 말아야한다.
    public void saveLayoutConfig() {
        // If a snapshot already exists, the thrown exception is caught and logged, so the first
        // snapshot is kept rather than overwritten.
        try {
            if (this.previousIntent != null) {
                throw new Exception("already saved layout info");
            }

            this.previousIntent = new Intent();
            this.previousIntent.putExtra("translateX", ViewCompat.getTranslationX(this));
            this.previousIntent.putExtra("translateY", ViewCompat.getTranslationY(this));

            // Stores the current laid-out size, which loadLayoutConfig animates back to.
            this.previousIntent.putExtra("width", this.getWidth());
            this.previousIntent.putExtra("height", this.getHeight());

            this.previousIntent.putExtra("paddingLeft", this.getPaddingLeft());
            this.previousIntent.putExtra("paddingTop", this.getPaddingTop());
            this.previousIntent.putExtra("paddingRight", this.getPaddingRight());
            this.previousIntent.putExtra("paddingBottom", this.getPaddingBottom());
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "save exception layout conf : ", e);
        }
    }

    public void loadLayoutConfig() {
        try {
            // Without a prior save this does nothing.
            if (this.previousIntent == null) return;

            // Translation is restored instantly and alpha is forced to fully opaque, while width
            // and height animate from their current values to the saved ones.
            ViewCompat.setTranslationX(this, this.previousIntent.getFloatExtra("translateX", 0));
            ViewCompat.setTranslationY(this, this.previousIntent.getFloatExtra("translateY", 0));
            ViewCompat.setAlpha(this, 1.0f);

            BaseAnimatorUtil.getWidthValueAnimator(this, this.getWidth(), this.previousIntent.getIntExtra("width", 0), 0).start();
            BaseAnimatorUtil.getHeightValueAnimator(this, this.getHeight(), this.previousIntent.getIntExtra("height", 0), 0).start();

            this.setPadding(
                    this.previousIntent.getIntExtra("paddingLeft", 0),
                    this.previousIntent.getIntExtra("paddingTop", 0),
                    this.previousIntent.getIntExtra("paddingRight", 0),
                    this.previousIntent.getIntExtra("paddingBottom", 0)
            );

            // Clearing the snapshot lets the next saveLayoutConfig succeed.
            this.previousIntent = null;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "load exception layout conf : ", e);
        }
    }
}
