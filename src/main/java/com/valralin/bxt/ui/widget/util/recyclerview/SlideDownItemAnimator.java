package com.valralin.bxt.ui.widget.util.recyclerview;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;

/**
 * Added items slide down into place from one item height above while fading in; removed items
 * fade out. Only items within the adapter's range are slid.
 */
public class SlideDownItemAnimator extends BaseItemAnimator {
    private static final long DURATION = 300;

    private final RecyclerView.Adapter<?> adapter;

    public SlideDownItemAnimator(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        setAddDuration(DURATION);
        setRemoveDuration(DURATION);
        // a changed row keeps its view: the home card's flip runs on it while the row rebinds
        setSupportsChangeAnimations(false);
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        int height = holder.itemView.getHeight() > 0 ? holder.itemView.getHeight() : holder.itemView.getMeasuredHeight();
        holder.itemView.setTranslationY(-height);
        holder.itemView.setAlpha(0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        ViewCompat.animate(holder.itemView).translationY(0).alpha(1).setDuration(getAddDuration())
                .setInterpolator(new DecelerateInterpolator()).setListener(new DefaultAddVpaListener(holder)).start();
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(0).setDuration(getRemoveDuration())
                .setListener(new DefaultAddVpaListener(holder)).start();
    }
}
