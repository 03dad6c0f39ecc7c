/*
 * A view inside a ConstraintLayout that resizes itself to cover the bounding box of the referenced
 * sibling views plus its padding. A click on any visible referenced view is forwarded to this
 * view's performClick. On each layout it builds a fingerprint of the referenced views' ids and
 * visibilities. Only when the fingerprint changes does it reset, recompute the bounds, constrain
 * each of its edges to the sibling at that extreme, and request a new layout. onMeasure always
 * returns the computed size, and visibility changes are ignored.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ConstraintTouchable extends View {

    /**
     * With a 1px size the view is effectively empty until bounds have been computed.
     */
    private static final int DEFAULT_SIZE = 1;
    /**
     * Value in dp. The constructor converts it and applies it only to sides whose padding is 0.
     */
    private static final int DEFAULT_PADDING = 5;

    private List<Integer> mReferenceIdList;
    private Rect mRect;
    private View[] mAnchors;
    private int mDesireWidth;
    private int mDesireHeight;
    /**
     * Fingerprint from the last pass that found a visible view. It is empty before the first such
     * pass and after a reset.
     */
    private String mAnchorStates;

    public ConstraintTouchable(Context context) {
        this(context, null);
    }

    public ConstraintTouchable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReferenceIdList = new ArrayList<>();
        mRect = new Rect();
        mAnchors = new View[4]; // left,top,right,bottom
        mDesireWidth = DEFAULT_SIZE;
        mDesireHeight = DEFAULT_SIZE;
        mAnchorStates = "";

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConstraintTouchable);
        String referenceIds = ta.getString(R.styleable.ConstraintTouchable_constraint_referenced_ids);
        if (!TextUtils.isEmpty(referenceIds)) {
            // Names are taken as written and looked up as id resources in the app package. A name
            // that does not resolve returns 0 and is dropped.
            String[] ids = referenceIds.split(",");
            for (String id : ids) {
                int referenceId = getResources().getIdentifier(id, "id", context.getPackageName());
                if (referenceId != 0) {
                    mReferenceIdList.add(referenceId);
                }
            }
        }
        ta.recycle();

        int padding = CommonUtils.dp2px(getContext(), DEFAULT_PADDING);
        int leftPadding = getPaddingLeft();
        int topPadding = getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        // Only sides left at 0 get the default. For example, an explicit left padding of 8px stays
        // 8px.
        if (leftPadding == 0) {
            leftPadding = padding;
        }
        if (topPadding == 0) {
            topPadding = padding;
        }
        if (rightPadding == 0) {
            rightPadding = padding;
        }
        if (bottomPadding == 0) {
            bottomPadding = padding;
        }
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

    }

    /**
     * Overridden with an empty body, so callers cannot hide or show this view through
     * setVisibility.
     */
    @Override
    public void setVisibility(int visibility) {
        // 不生效
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, and the view always reports its computed size.
        setMeasuredDimension(mDesireWidth, mDesireHeight);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        ViewParent parent = getParent();
        // Checked after super.layout and before the cast to ConstraintLayout below.
        if (!(parent instanceof ConstraintLayout)) {
            throw new IllegalStateException("ConstraintTouchable must be a direct child of ConstraintLayout");
        }

        // 获取层级下所有view的可见状态
        ConstraintLayout constraintLayout = (ConstraintLayout) parent;
        StringBuilder builder = new StringBuilder();
        for (int referenceId : mReferenceIdList) {
            View child = constraintLayout.findViewById(referenceId);
            if (child != null) {
                // Ids and visibilities are concatenated without separators. For example, ids 100
                // and 200 that are both VISIBLE (0) give "10002000", and making 200 GONE (8) gives
                // "10002008".
                builder.append(referenceId).append(child.getVisibility());
            }
        }

        // 与之前比较，如果可见状态有变才执行约束
        String childStates = builder.toString();
        boolean isChange = !childStates.equals(mAnchorStates);

        // If no referenced view is found, the fingerprint is "" and equals the initial state, so
        // nothing is done.
        if (isChange) {
            // 如果变了，则先置空
            if (mDesireWidth != DEFAULT_SIZE) {
                mDesireWidth = DEFAULT_SIZE;
                mDesireHeight = DEFAULT_SIZE;
                mAnchorStates = "";
                setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (!mReferenceIdList.isEmpty()) {
                int l = Integer.MAX_VALUE;
                int r = Integer.MIN_VALUE;
                int t = Integer.MAX_VALUE;
                int b = Integer.MIN_VALUE;
                int count = 0;
                for (int referenceId : mReferenceIdList) {
                    View child = constraintLayout.findViewById(referenceId);
                    if (child != null && child.getVisibility() == VISIBLE) {
                        // Replaces any existing click listener on the child and is reattached on
                        // every recompute.
                        child.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                performClick();
                            }
                        });
                        // Window coordinates are used only for the differences r-l and b-t, so
                        // their origin cancels out. The first visible child sets all four anchors
                        // because the bounds start at extreme values. A later child replaces an
                        // anchor only when it strictly exceeds that extent, so ties keep the
                        // earlier child.
                        child.getGlobalVisibleRect(mRect);
                        if (mRect.left < l) {
                            l = mRect.left;
                            mAnchors[0] = child;
                        }
                        if (mRect.top < t) {
                            t = mRect.top;
                            mAnchors[1] = child;
                        }
                        if (mRect.right > r) {
                            r = mRect.right;
                            mAnchors[2] = child;
                        }
                        if (mRect.bottom > b) {
                            b = mRect.bottom;
                            mAnchors[3] = child;
                        }
                        count++;
                    }
                }

                // When every referenced view is hidden, the fingerprint is not stored. The view
                // stays at 1x1, and each later layout repeats this scan.
                if (count > 0) {
                    // For example, children spanning x=100 to x=300 with 15px padding on each side
                    // give a width of 200+15+15=230.
                    mDesireWidth = r - l + getPaddingLeft() + getPaddingRight();
                    mDesireHeight = b - t + getPaddingTop() + getPaddingBottom();
                    // With opposite edges constrained to the anchors and a size wider than their
                    // span, ConstraintLayout centres the view, so the padding overhangs the
                    // anchors on both sides.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
                    if (mAnchors[0] != null) {
                        layoutParams.leftToLeft = mAnchors[0].getId();
                    }
                    if (mAnchors[1] != null) {
                        layoutParams.topToTop = mAnchors[1].getId();
                    }
                    if (mAnchors[2] != null) {
                        layoutParams.rightToRight = mAnchors[2].getId();
                    }
                    if (mAnchors[3] != null) {
                        layoutParams.bottomToBottom = mAnchors[3].getId();
                    }
                    // setLayoutParams triggers another layout. The fingerprint is stored in this
                    // same call, so the next pass sees no change and stops instead of looping.
                    setLayoutParams(layoutParams);
                    mAnchorStates = childStates;
                }
            }
        }
    }
}
