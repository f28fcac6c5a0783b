/*
 * Lays out the tabs in a row and draws a colored indicator bar under the selected tab and a short
 * divider line after each tab except the last. A page pager reports its scroll through
 * onViewPagerPageChanged, which stores the position and offset and redraws. dispatchDraw then
 * slides the indicator between the selected tab and the next one. Colors come from a custom
 * TabColorizer when one is set, otherwise from the built-in colorizer. Either color setter drops
 * the custom colorizer.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * SlidingTabLayoutがタブを並べるLinearLayout。選択中タブの下に指標を、タブの間に区切り線を描く
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Sizes are in dp and are turned into pixels once in the constructor.
     */
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    /**
     * ARGB colors that seed the default colorizer's one-entry arrays, so every tab uses the same
     * color until other colors are set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR = 0x40FFFFFF;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    // 選択中のタブと、次のタブへのスクロール割合
    private int mSelectedPosition;
    /**
     * Fraction of the way toward the tab after mSelectedPosition; 0 or less keeps the indicator
     * exactly under the selected tab.
     */
    private float mSelectionOffset;

    /**
     * When null, dispatchDraw falls back to mDefaultTabColorizer.
     */
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        super(context);
        // Clears the ViewGroup default that marks the view as drawing nothing itself, because this
        // strip paints over its children.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: density 2.0 gives 6 px and density 1.5 gives 4 px.
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));

        mDefaultTabColorizer.indicatorColors = new int[]{DEFAULT_INDICATOR_COLOR};
        mDefaultTabColorizer.dividerColors = new int[]{DEFAULT_DIVIDER_COLOR};
    }

    /**
     * The custom colorizer wins in dispatchDraw until either color setter clears it.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // カスタムのColorizerを外して既定のものに色を渡す
        mCustomTabColorizer = null;
        mDefaultTabColorizer.indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        mCustomTabColorizer = null;
        mDefaultTabColorizer.dividerColors = colors;
        invalidate();
    }

    /**
     * Takes the pager's page and scroll fraction; invalidate makes dispatchDraw repaint the
     * indicator at the new place.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicator and dividers land on top of the tabs.
        super.dispatchDraw(canvas);

        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer : mDefaultTabColorizer;

        // 選択中タブの指標。スクロール中は次のタブへ割合分だけ寄せる
        if (childCount > 0 && mSelectedPosition < childCount) {
            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // The last tab has no next tab, so its offset is ignored there.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // Linear blend of the two tabs' edges; for example, left 0, next left 200 and
                // offset 0.25 give 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1.0f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(tabColorizer.getIndicatorColor(mSelectedPosition));
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        // タブの右側の区切り線
        int dividerHeight = height / 2;
        int dividerTop = (height - dividerHeight) / 2;
        // Stops one short, so no divider follows the last tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            mDividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(), dividerTop + dividerHeight, mDividerPaint);
        }
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with 3 colors, position 4 takes index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
    }
}
