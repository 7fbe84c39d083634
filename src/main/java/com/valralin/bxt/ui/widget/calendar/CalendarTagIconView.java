/*
 * An ImageView that shows either a stepping loading indicator or a tag icon fetched over the
 * network. loadImage chooses between them: a URL not ending in ".png" starts showLoading, and any
 * other URL goes to NetImageUtil.displayImageWithTransparent. When that load completes, the
 * running indicator is torn down and rotation is reset. The indicator is an AnimatorSet held in
 * loadingAnimatorSet that restarts itself each time it ends. The attach and detach callbacks pause
 * and resume it through the detached flag, and a null loadingAnimatorSet is the signal both of its
 * listeners read to stop.
 */
package com.valralin.bxt.ui.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarTagIconView extends ImageView
{
            private static final String TAG = LogUtils.makeLogTag(CalendarTagIconView.class);
            
            /**
             * Current indicator animation, or null once the image has loaded. Its end listener
             * restarts it only while this field is non-null.
             */
            private AnimatorSet loadingAnimatorSet;
            
            /**
             * True while the view is off the window, which stops the indicator's restart loop.
             */
            private boolean detached;
            
            @Override
            protected void onAttachedToWindow()
            {
                        super.onAttachedToWindow();
                        detached = false;
                        // Resumes an indicator that was cancelled on detach. The isStarted check
                        // avoids starting a set that is already running.
                        if (null != loadingAnimatorSet && ! loadingAnimatorSet.isStarted())
                        {
                                    loadingAnimatorSet.start();
                        }
            }
            
            @Override
            protected void onDetachedFromWindow()
            {
                        // The flag is set before cancel because cancelling ends the set. Its end
                        // listener must already see detached so it skips restarting.
                        detached = true;
                        if (null != loadingAnimatorSet)
                        {
                                    loadingAnimatorSet.cancel();
                        }
                        super.onDetachedFromWindow();
            }
            
            public CalendarTagIconView(Context context)
            {
                        super(context);
            }
            
            public CalendarTagIconView(Context context, AttributeSet attrs)
            {
                        super(context, attrs);
            }
            
            public void showLoading()
            {
                        setImageResource(R.drawable.icon_calendar_loading_indicator);
                        
                        // step the indicator round in 45-degree jumps; the set restarts itself until the image has loaded
                        final List<Animator> animatorList = new ArrayList<Animator>();
                        // Eight steps of 45 degrees cover 0 to 315; for example, step 3 snaps to
                        // 135. Each step has zero duration and a 50 ms delay, so one pass takes
                        // about 400 ms and the icon jumps between angles rather than turning
                        // smoothly.
                        for (int i=0; i<8; i++)
                        {
                                    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "rotation", i * 45);
                                    objectAnimator.setDuration(0);
                                    objectAnimator.setStartDelay(50);
                                    // If the image finished loading and cleared the field while a
                                    // step was pending, that step resets rotation to 0. This keeps
                                    // the icon from being left tilted.
                                    objectAnimator.addListener(new AnimatorListenerAdapter()
                                    {
                                                @Override
                                                public void onAnimationEnd(final Animator animation)
                                                {
                                                            super.onAnimationEnd(animation);
                                                            
                                                            if (null == loadingAnimatorSet)
                                                            {
                                                                        ViewCompat.setRotation(CalendarTagIconView.this, 0);
                                                            }
                                                }
                                    });
                                    animatorList.add(objectAnimator);
                        }
                        
                        // Each call replaces the field with a new set. The end listener below
                        // reads the field rather than the set it was added to, so it restarts
                        // whichever set is current.
                        loadingAnimatorSet = new AnimatorSet();
                        loadingAnimatorSet.playSequentially(animatorList);
                        loadingAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        loadingAnimatorSet.addListener(new AnimatorListenerAdapter()
                        {
                                    @Override
                                    public void onAnimationEnd(final Animator animation)
                                    {
                                                super.onAnimationEnd(animation);
                                                
                                                // The set restarts itself every time it ends.
                                                // Clearing the field, removing this listener or
                                                // detaching the view is what stops the loop.
                                                if (null == loadingAnimatorSet || detached) return;
                                                loadingAnimatorSet.start();
                                    }
                        });
                        
                        loadingAnimatorSet.start();
            }
            
            public void loadImage(final String imageUrl)
            {
                        // imageUrl must be non-null. Only URLs ending in ".png" are loaded; any
                        // other value shows the looping indicator instead.
                        if (! imageUrl.endsWith(".png"))
                        {
                                    // The indicator keeps looping until a later ".png" load
                                    // completes. Detaching only pauses it.
                                    showLoading();
                        }
                        else
                        {
                                    NetImageUtil.displayImageWithTransparent(getContext(), imageUrl, CalendarTagIconView.this, new SimpleImageLoadingListener()
                                    {
                                                @Override
                                                public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
                                                {
                                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                                            
                                                            // Listeners are removed before cancel so that ending
                                                            // the set cannot restart it. Nulling the field also
                                                            // makes any pending step reset rotation.
                                                            if (null != loadingAnimatorSet)
                                                            {
                                                                        loadingAnimatorSet.removeAllListeners();
                                                                        loadingAnimatorSet.cancel();
                                                                        loadingAnimatorSet = null;
                                                            }
                                                            
                                                            // The indicator may have stopped at any of its eight
                                                            // angles, so the loaded image is straightened here.
                                                            ViewCompat.setRotation(view, 0);
                                                }
                                    });
                        }
            }
}
