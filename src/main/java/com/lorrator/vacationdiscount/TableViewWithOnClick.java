package com.lorrator.vacationdiscount;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The story list. A tap on the list that no row's own button takes is a click of the list, which
 * calls onClickListener.
 */
public class TableViewWithOnClick extends RecyclerView {

    public interface OnClickListener {
        void onClick();
    }

    public OnClickListener onClickListener;

    private final GestureDetector tapDetector;

    public TableViewWithOnClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        tapDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onClickListener != null)
            onClickListener.onClick();
        return true;
    }
}
