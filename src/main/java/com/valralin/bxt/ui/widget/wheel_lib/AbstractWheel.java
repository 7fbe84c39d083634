package com.valralin.bxt.ui.widget.wheel_lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items from an AbstractWheelTextAdapter. The user turns it by dragging or flinging;
 * it always comes to rest on one item, the current item. Changing listeners hear every change of
 * the current item, scrolling listeners hear a turn start and end, clicking listeners hear taps.
 * Subclasses lay the items out along one axis.
 */
public abstract class AbstractWheel extends View {
    private static final int JUSTIFY_DURATION = 300;

    protected AbstractWheelTextAdapter viewAdapter;
    protected int currentItem = 0;
    protected boolean isCyclic = false;
    /** Pixels the items are moved from the rest position of the current item. */
    protected int scrollingOffset;
    protected boolean isScrollingPerformed;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    private final Scroller scroller;
    private boolean justifying;
    private int lastScrollerPos;
    private float downPos, lastPos;
    private VelocityTracker velocityTracker;
    private final int touchSlop;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (currentItem >= count) {
                currentItem = Math.max(count - 1, 0);
            }
            scrollingOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Size of one item along the wheel's axis, in pixels (never 0). */
    protected abstract int getItemDimension();

    /** Position of the event along the wheel's axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Length of the wheel along its axis. */
    protected abstract int getBaseDimension();

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item; out of range it wraps on a cyclic wheel and is ignored otherwise. Animated,
     * the wheel turns there and the listeners hear every item passed.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int distance = index - currentItem;
            if (isCyclic) {
                int other = distance > 0 ? distance - count : distance + count;
                if (Math.abs(other) < Math.abs(distance)) {
                    distance = other;
                }
            }
            startJustify(distance * getItemDimension() - scrollingOffset);
        } else {
            scrollingOffset = 0;
            changeCurrentItem(index);
        }
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** Index of the item shown at the given step from the current one, or -1 if there is none. */
    protected int getItemIndexAt(int step) {
        int count = getItemsCount();
        int index = currentItem + step;
        if (count == 0) {
            return -1;
        }
        if (isCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /**
     * Moves the items by delta pixels; each whole item passed makes the next one current. A
     * non-cyclic wheel stops at its first and last items.
     */
    protected void doScroll(int delta) {
        int itemSize = getItemDimension();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemSize;
        int pos = currentItem + steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = -currentItem;
            pos = 0;
            scrollingOffset = Math.max(scrollingOffset, steps * itemSize);
        } else if (pos >= count) {
            steps = count - 1 - currentItem;
            pos = count - 1;
            scrollingOffset = Math.min(scrollingOffset, steps * itemSize);
        }
        scrollingOffset -= steps * itemSize;
        if (pos != currentItem) {
            changeCurrentItem(pos);
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float pos = getMotionEventPosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downPos = lastPos = pos;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed && Math.abs(pos - downPos) > touchSlop) {
                    startScrolling();
                }
                if (isScrollingPerformed) {
                    doScroll((int) (lastPos - pos));
                    lastPos = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrollingPerformed) {
                    int base = getBaseDimension() / 2;
                    int step = Math.round((pos - base) / (float) getItemDimension());
                    int index = getItemIndexAt(step);
                    if (index >= 0) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) (-velocityTracker.getYVelocity());
                    justifying = false;
                    lastScrollerPos = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                    postInvalidateOnAnimation();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isScrollingPerformed) {
                    startJustify(-scrollingOffset);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Turns the wheel by the distance so that an item comes to rest in the centre. */
    private void startJustify(int distance) {
        startScrolling();
        justifying = true;
        lastScrollerPos = 0;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!isScrollingPerformed || velocityTracker != null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int now = scroller.getCurrY();
            doScroll(now - lastScrollerPos);
            lastScrollerPos = now;
            postInvalidateOnAnimation();
            return;
        }
        int now = scroller.getFinalY();
        if (now != lastScrollerPos) {
            doScroll(now - lastScrollerPos);
            lastScrollerPos = now;
        }
        if (!justifying || scrollingOffset != 0) {
            int itemSize = getItemDimension();
            int rest = scrollingOffset;
            if (Math.abs(rest) > itemSize / 2) {
                rest = rest > 0 ? rest - itemSize : rest + itemSize;
            }
            startJustify(-rest);
            return;
        }
        finishScrolling();
    }

    /**
     * The wheel is at rest: an item past the adapter's max position gives way to that position,
     * then the scrolling listeners hear the end of the turn.
     */
    private void finishScrolling() {
        justifying = false;
        isScrollingPerformed = false;
        int max = viewAdapter == null ? -1 : viewAdapter.getMaxPosition();
        if (max >= 0 && currentItem > max) {
            setCurrentItem(max);
        }
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
        invalidate();
    }
}
