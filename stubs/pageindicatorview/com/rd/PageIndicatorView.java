// Stands in for PageIndicatorView (com.rd.PageIndicatorView): a row of dots, one per page of a
// ViewPager, with the selected page's dot drawn in the selected colour and moved as the pager scrolls.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * Unlike the library's PageIndicatorView, this stub has no setCount, setAnimationDuration or
 * auto-visibility setters, so the dot count comes only from the attached pager's adapter.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF worm = new RectF();
    private AnimationType animationType = AnimationType.WORM;
    private boolean interactiveAnimation;
    private boolean dynamicCount;
    private int radiusDp = 6;
    private int unselectedColor = 0x66FFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private int count;
    private int selection;
    private int target;
    private float progress;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    @Nullable private ViewPager viewPager;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    /**
     * Only the Context constructor exists here. Layout inflation needs a (Context, AttributeSet)
     * constructor, so unlike the library view this stub cannot be declared in XML and must be
     * built in code.
     */
    public PageIndicatorView(Context context) {
        super(context);
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
        invalidate();
    }

    /** When true the dot follows the finger while the pager is dragged; otherwise it moves on selection. */
    public void setInteractiveAnimation(boolean interactive) {
        interactiveAnimation = interactive;
    }

    /** Radius of each dot, in dp. */
    public int getRadius() {
        return radiusDp;
    }

    public void setRadius(int radiusDp) {
        this.radiusDp = radiusDp;
        requestLayout();
    }

    /** When true the number of dots follows changes to the pager's adapter. */
    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (dynamicCount) {
                viewPager.getAdapter().registerDataSetObserver(adapterObserver);
            } else {
                viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
            }
        }
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setViewPager(@Nullable ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
            }
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
            if (dynamicCount && pager.getAdapter() != null) {
                pager.getAdapter().registerDataSetObserver(adapterObserver);
            }
            selection = pager.getCurrentItem();
            target = selection;
        }
        updateCount();
    }

    /**
     * Shows the selected dot on its way to [selectingPosition], [progress] of the way (0..1); at 1 that
     * page is the selected one.
     */
    public void setProgress(int selectingPosition, float progress) {
        show(selection, selectingPosition, progress);
    }

    private void show(int from, int to, float progress) {
        int last = Math.max(count - 1, 0);
        selection = Math.max(0, Math.min(from, last));
        target = Math.max(0, Math.min(to, last));
        this.progress = Math.max(0f, progress);
        if (this.progress >= 1f) {
            selection = target;
            this.progress = 0f;
        }
        invalidate();
    }

    private void updateCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        count = adapter != null ? adapter.getCount() : 0;
        show(selection, selection, 0f);
        requestLayout();
    }

    private float radiusPx() {
        return radiusDp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = radiusPx();
        int width = (int) Math.ceil(count > 0 ? count * 2 * r + (count - 1) * r * 2 : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * r) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radiusPx();
        float step = 4 * r;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = getPaddingLeft() + r;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x0 + i * step, cy, r, paint);
        }
        if (count == 0) {
            return;
        }
        // The head leads in the first half of the move, the tail catches up in the second.
        float from = x0 + selection * step;
        float distance = (target - selection) * step;
        float head = from + Math.min(1f, 2 * progress) * distance;
        float tail = from + Math.max(0f, 2 * progress - 1) * distance;
        float left = Math.min(head, tail);
        float right = Math.max(head, tail);
        float half = animationType == AnimationType.THIN_WORM && right - left > 0.5f ? r / 2 : r;
        worm.set(left - r, cy - half, right + r, cy + half);
        paint.setColor(selectedColor);
        canvas.drawRoundRect(worm, half, half, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (interactiveAnimation) {
            show(position, position + 1, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (!interactiveAnimation || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // Here the selected dot jumps straight to the new page. The library instead animates
            // the move over its animation duration when the change is not driven by a drag.
            show(position, position, 0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            show(viewPager.getCurrentItem(), viewPager.getCurrentItem(), 0f);
        }
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(adapterObserver);
        }
        if (dynamicCount && newAdapter != null) {
            newAdapter.registerDataSetObserver(adapterObserver);
        }
        updateCount();
    }
}
