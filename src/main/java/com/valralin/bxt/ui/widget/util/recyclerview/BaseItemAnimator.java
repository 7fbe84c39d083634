/*
 * Queues each add, remove and move request in a pending list. runPendingAnimations then moves
 * every queued holder into the matching running list and starts its animation, all in one pass
 * with no staggering. Running animations end through DefaultAddVpaListener or endAnimation, and
 * both reach finish. finish resets the view, drops the holder from the list that holds it, reports
 * it finished, and reports all animations finished once the six lists are empty. isRunning reads
 * the same six lists, so a holder must leave them for the animator to go idle.
 */
package com.valralin.bxt.ui.widget.util.recyclerview;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations come from subclasses: preAnimateAddImpl sets an
 * added view's start state, animateAddImpl and animateRemoveImpl run the animations (ending
 * through a DefaultAddVpaListener). Moves slide the view into place; changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Holders queued by the animate methods until runPendingAnimations; the three protected lists
     * hold those whose animations have started.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // A holder asked to animate again first has its earlier entry finished and removed, then
        // is queued anew.
        endAnimation(holder);
        pendingRemovals.add(holder);
        // Returning true tells RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adding the current translation starts from where the view is drawn now, so a move
        // interrupted mid-slide continues from there instead of jumping.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is pushed back to its old spot: from y=100 to y=300 gives deltaY 200 and
        // translationY -200, which runPendingAnimations animates to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        // Both holders are reported finished at once, and false means nothing is queued for a
        // change.
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (final RecyclerView.ViewHolder holder : pendingMoves) {
            moveAnimations.add(holder);
            // Moves reuse the add listener, whose start callback finds the holder in
            // moveAnimations and reports a move starting.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration()).setListener(new DefaultAddVpaListener(holder)).start();
        }
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            addAnimations.add(holder);
            animateAddImpl(holder);
            // a holder without an adapter position gets no add animation: it ends at once
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                finish(holder);
            }
        }
        pendingAdditions.clear();
    }

    /** Puts the view back to its rest state and reports the holder's animation finished. */
    private void finish(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        // Lists are checked in remove, move, add order, and only the first match is reported;
        // pending lists count too, because endAnimation can end a holder that never started.
        if (removeAnimations.remove(holder) || pendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        } else if (moveAnimations.remove(holder) || pendingMoves.remove(holder)) {
            dispatchMoveFinished(holder);
        } else if (addAnimations.remove(holder) || pendingAdditions.remove(holder)) {
            dispatchAddFinished(holder);
        }
        // Checked after the removal above, so the last holder to finish triggers the all-finished
        // report.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.contains(holder) || pendingAdditions.contains(holder) || pendingMoves.contains(holder)
                || removeAnimations.contains(holder) || addAnimations.contains(holder) || moveAnimations.contains(holder)) {
            finish(holder);
        }
    }

    @Override
    public void endAnimations() {
        // Holders are copied first because endAnimation, through finish, removes them from the
        // very lists being read.
        List<RecyclerView.ViewHolder> all = new ArrayList<>();
        all.addAll(pendingRemovals);
        all.addAll(pendingAdditions);
        all.addAll(pendingMoves);
        all.addAll(removeAnimations);
        all.addAll(addAnimations);
        all.addAll(moveAnimations);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    /**
     * Ends a holder's add (or remove or move) animation: the view is put back to rest and the
     * animator reports it finished.
     */
    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            if (addAnimations.contains(holder)) {
                dispatchAddStarting(holder);
            } else if (removeAnimations.contains(holder)) {
                dispatchRemoveStarting(holder);
            } else if (moveAnimations.contains(holder)) {
                dispatchMoveStarting(holder);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            // Clears the listener on this view's animator so a later animation of the view does
            // not report to this holder again.
            ViewCompat.animate(view).setListener(null);
            finish(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only resets the view; the holder stays in its list until finish runs, as
            // endAnimation does right after cancelling.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
    }
}
