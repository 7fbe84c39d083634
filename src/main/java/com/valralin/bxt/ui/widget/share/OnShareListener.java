package com.valralin.bxt.ui.widget.share;

import java.io.File;

/**
 * Buttons of the crop overlay (back, crop, complete) and the end of saving a cropped image (the
 * file, or null when saving failed).
 */
public interface OnShareListener {
    void onBackBtnListener();

    void onCropBtnListener();

    void onCompleteBtnListener();

    void onSaveFinishListener(File imageFile);
}
