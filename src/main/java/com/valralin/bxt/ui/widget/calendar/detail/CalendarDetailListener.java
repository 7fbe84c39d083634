/*
 * Callbacks from the tag editor: the keyboard events it inherits, the submitted text, and deletion
 * by tag hash.
 */
package com.valralin.bxt.ui.widget.calendar.detail;

import com.valralin.bxt.ui.widget.DetectKeyboardEditText;

public interface CalendarDetailListener extends DetectKeyboardEditText.OnDetectKeyboard {
    boolean onClickActionDone(String text);
    void onClickDelete(int tagHashCode);
}
