/*
 * An item animator for calendar RecyclerView rows. Added rows start 40 px lower and fully
 * transparent, then slide up while fading in. Removed rows only fade out, moves take 250 ms, and
 * change animations are disabled. preAnimateAddImpl sets the start state that animateAddImpl then
 * animates back to normal. Both animation paths finish through DefaultAddVpaListener, which is
 * given the holder, and each step catches its own exceptions so an animation failure does not
 * propagate.
 */
package com.valralin.bxt.ui.widget.calendar;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valralin.bxt.ui.widget.util.recyclerview.BaseItemAnimator;
import com.valralin.bxt.util.LogUtils;

public class CalendarItemAnimator extends BaseItemAnimator
{
            private static final String TAG = LogUtils.makeLogTag(CalendarItemAnimator.class);
            
            public CalendarItemAnimator()
            {
                        // Moves last 250 ms, the same as the add and remove animations below. With
                        // change animations off, updated items are not cross-faded.
                        setMoveDuration(250);
                        setSupportsChangeAnimations(false);
            }
            
            @Override
            protected void preAnimateAddImpl(final RecyclerView.ViewHolder holder)
            {
                        super.preAnimateAddImpl(holder);
                        
                        try
                        {
                                    // Start state for the add animation: 40 px below the laid-out
                                    // position and alpha 0. animateAddImpl returns these to 0 and
                                    // 1.
                                    ViewCompat.setTranslationY(holder.itemView, 40);
                                    ViewCompat.setAlpha(holder.itemView, 0);
                        }
                        catch (Exception ex) {}
            }
            
            @Override
            protected void animateAddImpl(final RecyclerView.ViewHolder holder)
            {
                        try
                        {
                                    final int position = holder.getAdapterPosition();
                                    // Without an adapter position the add animation is not
                                    // started.
                                    if (RecyclerView.NO_POSITION == position) return;
                                    
                                    // Slides back to translation 0 and fades to full alpha over
                                    // 250 ms with ease-in-out timing.
                                    ViewCompat.animate(holder.itemView).
                                    translationY(0).
                                    alpha(1).
                                    setDuration(250).
                                    setInterpolator(new AccelerateDecelerateInterpolator()).
                                    setListener(new DefaultAddVpaListener(holder)).
                                    start();
                        }
                        catch (Exception ex) {}
            }
            
            @Override
            protected void animateRemoveImpl(final RecyclerView.ViewHolder holder)
            {
                        try
                        {
                                    // Removal only fades alpha to 0 over 250 ms and leaves
                                    // translation as it is.
                                    ViewCompat.animate(holder.itemView).
                                    alpha(0).
                                    setDuration(250).
                                    setInterpolator(new AccelerateDecelerateInterpolator()).
                                    setListener(new DefaultAddVpaListener(holder)).
                                    start();
                        }
                        catch (Exception ex)
                        {
                                    // Unlike the add paths, a failure here is logged rather than
                                    // silently ignored.
                                    LogUtils.LOGI(TAG, "calendar item : " + ex);
                        }
            }
}
