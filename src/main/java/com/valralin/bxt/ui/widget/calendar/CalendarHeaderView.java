/*
 * A vertical header view that inflates a month row into itself, shows a year/month label, loads a
 * network month image and passes taps on the month area to a listener. setMonth stores the
 * "yyyyMM" value that isChangeMonth compares against and getSelectedYearMonth returns, so a caller
 * can tell whether the displayed month really changed. setMonthImage remembers the last requested
 * path and returns early on a repeat, so the same image is not fetched and faded again. The
 * listener is optional, and taps are dropped until setCalendarHeaderListener supplies one.
 */
package com.valralin.bxt.ui.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAnimation;
import com.valralin.bxt.util.NetImageUtil;

public class CalendarHeaderView extends LinearLayout implements View.OnClickListener
{
            /**
             * Last value passed to setMonth. It is null until the first call, and isChangeMonth
             * treats that null as a change.
             */
            private String selectedYearMonth;
            /**
             * Path of the most recent image request, compared in setMonthImage to skip repeat
             * loads.
             */
            private String lastImageUrl;
            
            private CalendarHeaderListener listener;
            
            public CalendarHeaderView(Context context)
            {
                        super(context);
                        
                        initCalendarHeaderView();
            }
            
            public CalendarHeaderView(Context context, AttributeSet attrs)
            {
                        super(context, attrs);
                        
                        initCalendarHeaderView();
            }
            
            /**
             * Shared by both constructors. The inflated row is attached directly to this view, so
             * findViewById on this view reaches its children, and the layout params make it fill
             * the parent's width and wrap its height.
             */
            private void initCalendarHeaderView()
            {
                        setOrientation(LinearLayout.VERTICAL);
                        setGravity(Gravity.CENTER);
                        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        LayoutInflater.from(getContext()).inflate(R.layout.row_calendar_card_month, this, true);
                        
                        // Only the month layout reacts to taps, not the whole header. onClick
                        // handles those taps.
                        findViewById(R.id.calendar_header_month_layout).setOnClickListener(this);
            }
            
            /**
             * yearMonth must have at least four characters, or substring throws. The first four
             * characters fill the year slot of the calendar_yearmonth string and the remainder
             * fills the month slot.
             */
            public void setMonth(String yearMonth)
            {
                        selectedYearMonth = yearMonth;
                        
                        // yearMonth is "yyyyMM": first four characters are the year, the rest the month
                        ((TextView)findViewById(R.id.calendar_header_month)).setText(getContext().getString(R.string.calendar_yearmonth, yearMonth.substring(0, 4), yearMonth.substring(4)));
            }
            
            /**
             * Returns true when no month has been set yet or when yearMonth differs from the
             * stored one. A null argument counts as a change once a month is set, because
             * equals(null) is false.
             */
            public boolean isChangeMonth(String yearMonth)
            {
                        return (null == selectedYearMonth) || (! selectedYearMonth.equals(yearMonth));
            }
            
            public String getSelectedYearMonth()
            {
                        return selectedYearMonth;
            }
            
            /**
             * imageUrl must be non-null, since equals is called on it. The path is appended to the
             * configured base URL before loading.
             */
            public void setMonthImage(String imageUrl)
            {
                        if (imageUrl.equals(lastImageUrl)) return;
                        // The path is recorded before the load finishes. A later call with the
                        // same path returns early even if this load has not completed.
                        lastImageUrl = imageUrl;
                        
                        NetImageUtil.displayImage(getContext(), com.valralin.bxt.BXTConfig.url("https://api.tagcal.example") + imageUrl, (ImageView) findViewById(R.id.calendar_header_month_image), new SimpleImageLoadingListener()
                        {
                                    @Override
                                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
                                    {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                
                                                try
                                                {
                                                            // The bitmap is set in onAnimationStart, so the
                                                            // image appears as the 250 ms fade-in begins with no
                                                            // delay. Any exception from building or starting the
                                                            // animation is caught and ignored.
                                                            CalendarAnimation.getBaseFadeInAnim(view, 250, 0, false, new AnimatorListenerAdapter()
                                                            {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation)
                                                                        {
                                                                                    super.onAnimationStart(animation);
                                                                                    ((ImageView) view).setImageBitmap(loadedImage);
                                                                        }
                                                            }).start();
                                                }
                                                catch (Exception ex) {}
                                    }
                        });
            }
            
            public void setCalendarHeaderListener(CalendarHeaderListener listener)
            {
                        this.listener = listener;
            }
            
            @Override
            public void onClick(final View v)
            {
                        // Taps that arrive before a listener is registered are ignored.
                        if (null == listener) return;
                        listener.openMonthPicker();
            }
            
            /**
             * Implemented by the owner of the header, which is called when the month area is
             * tapped.
             */
            public interface CalendarHeaderListener
            {
                        public void openMonthPicker();
            }
}
