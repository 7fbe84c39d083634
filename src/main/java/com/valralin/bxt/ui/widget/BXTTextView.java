/*
 * TextView that draws with a font loaded from the "fonts/" assets. The XML constructors read the
 * style and font name from attributes. The four-argument constructor applies an explicit text
 * appearance and font name with normal style.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.util.CustomTypeface;
import com.valralin.bxt.util.LogUtils;

public class BXTTextView extends TextView {

  private static final String TAG = LogUtils.makeLogTag(BXTTextView.class);

  public BXTTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setCustomFont(attrs);
  }

  public BXTTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setCustomFont(attrs);
  }

  public BXTTextView(Context context, AttributeSet attrs, int textAppearanceId, String customFont) {
    super(context, attrs);
    setTextAppearance(context, textAppearanceId);
    setCustomFont(customFont, Typeface.NORMAL);
  }

  private void setCustomFont(AttributeSet attrs) {
    int[] textStyleAttr = new int[] {
      android.R.attr.textStyle
    };
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, textStyleAttr);
    // Bold or italic from android:textStyle is kept so that setTypeface can apply it on top of the
    // custom face; if the attribute is absent, the style is NORMAL.
    int styleId = typedArray.getInt(0, Typeface.NORMAL);
    typedArray.recycle();

    typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextView);
    // Index 0 is the first attribute of the app's TextView styleable, read as the font file name;
    // each TypedArray is recycled before the next is obtained.
    String customFont = typedArray.getString(0);
    typedArray.recycle();

    // A missing or empty name falls back to the default font file.
    if (customFont == null || customFont.length() == 0) {
      customFont = "NanumBarunGothic.otf";
    }

    setCustomFont(customFont, styleId);
  }

  public void setCustomFont(String asset, int styleId) {
    // The asset name is resolved under fonts/, so "X.otf" becomes "fonts/X.otf", and styleId is
    // passed as the requested style.
    Typeface tf = CustomTypeface.get(getContext(), "fonts/" + asset);
    setTypeface(tf, styleId);
  }
}
