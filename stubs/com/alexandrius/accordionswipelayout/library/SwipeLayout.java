// Stand-in for com.alexandrius.accordionswipelayout.library.SwipeLayout, the swipe row of the
// accordion-swipe-layout library. This is a stand-in: a horizontal LinearLayout that, after the
// children from its layout XML, holds one swipe item: the first of the right side's items that the
// layout names through the library's attributes (rightStrings: the texts, rightItemColors: the
// backgrounds; both arrays, declared in res/values/attrs.xml). The item is hidden (GONE) while the
// row is closed and shown while it is open; no swiping gesture and no animation.
package com.alexandrius.accordionswipelayout.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeLayout extends LinearLayout {

    // Item states: the right side open, or closed
    public static final int ITEM_STATE_RIGHT_EXPAND = 1;
    public static final int ITEM_STATE_COLLAPSED = 2;

    // Called when a shown swipe item is tapped: which side, and the item's index on it
    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(boolean left, int index);
    }

    private final String swipeItemText;
    private final int swipeItemColor;
    private TextView swipeItem;
    private OnSwipeItemClickListener swipeItemListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
        swipeItemText = getResources().getStringArray(a.getResourceId(R.styleable.SwipeLayout_rightStrings, 0))[0];
        swipeItemColor = getResources().getIntArray(a.getResourceId(R.styleable.SwipeLayout_rightItemColors, 0))[0];
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added here so that it comes after the children from the XML
        addSwipeItem();
    }

    // Whether the row is open (its swipe item shown)
    public boolean isExpanded() {
        return swipeItem != null && swipeItem.getVisibility() == View.VISIBLE;
    }

    // Opens or closes the row; the animate flag is accepted, nothing is animated
    public void setItemState(int state, boolean animate) {
        addSwipeItem();
        if (state == ITEM_STATE_RIGHT_EXPAND)
            swipeItem.setVisibility(View.VISIBLE);
        else if (state == ITEM_STATE_COLLAPSED)
            swipeItem.setVisibility(View.GONE);
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        swipeItemListener = listener;
    }

    private void addSwipeItem() {
        if (swipeItem != null)
            return;
        Context context = getContext();
        int padding = dp(12);
        swipeItem = new TextView(context);
        swipeItem.setText(swipeItemText);
        swipeItem.setTextColor(Color.WHITE);
        swipeItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        swipeItem.setBackgroundColor(swipeItemColor);
        swipeItem.setGravity(Gravity.CENTER);
        swipeItem.setPadding(padding, padding, padding, padding);
        swipeItem.setVisibility(View.GONE);
        swipeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeItemListener != null)
                    swipeItemListener.onSwipeItemClick(false, 0);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(swipeItem, params);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
