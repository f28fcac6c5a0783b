/*
 * Horizontal tab bar for the main ViewPager. It holds a SlidingTabStrip with one icon tab per
 * adapter page, keeps the strip's indicator, scroll position and selected tab in step with the
 * pager, and moves the pager when a tab is tapped. setViewPager must be called after the pager has
 * its adapter, because populateTabStrip builds the tabs from the adapter count. Page selection
 * also sets the activity title and refreshes the helped or talk list fragment, which it finds
 * through the FragmentManager by the pager's fragment tags. Both the context and the activity
 * passed in are cast to MainActivity.
 */
package jp.selririx.tasukete;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gap kept between a scrolled-to tab and the left edge, in dp; the constructor converts it to
     * pixels once.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private int mTitleOffset;

    /**
     * Current pager listener, kept so setViewPager can detach it from the old pager before
     * attaching it to a new one.
     */
    public InternalViewPagerListener internalViewPagerListener;
    private ViewPager mViewPager;
    /**
     * Optional outside listener; InternalViewPagerListener passes each of its three pager
     * callbacks on to it.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Single child of this scroll view. Every tab view lives inside it, so child indexes equal
     * page positions.
     */
    private final SlidingTabStrip mTabStrip;

    /**
     * A TabColorizer is used by the SlidingTabLayout to determine the colors of the Tab
     * Indicator between tabs. It, therefore, allows greater control over the indicator's color.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the <strong>right</strong> of
         * {@code position}.
         */
        int getDividerColor(int position);

    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.i("SlidingTabLayout", "コンストラクタ");

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Fills the viewport so the equally weighted tabs stretch across the full width.
        setFillViewport(true);
        setBackgroundColor(Color.BLACK);

        // For example, density 3.0 gives 24 × 3 = 72 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Rebuilds the tabs for a pager. It clears the old tab views, moves the internal listener from
     * the old pager to the new one, and creates one tab per page. Passing null only clears the
     * strip and detaches the listener.
     */
    public void setViewPager(ViewPager viewPager, Activity activity) {
        Log.i(getClass().getName(), "setViewPager");

        mTabStrip.removeAllViews();
        // 前のViewPagerに登録したリスナーは外す
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(internalViewPagerListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            // The activity must be a MainActivity, or this cast throws ClassCastException.
            internalViewPagerListener = new InternalViewPagerListener((MainActivity)activity);
            viewPager.addOnPageChangeListener(internalViewPagerListener);
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs.
     */
    protected ImageView createDefaultImageView(Context context) {
        ImageView imageView = new ImageView(context);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);

        int widthPixcels = getResources().getDisplayMetrics().widthPixels;
        // Width per tab is the screen width split by the page count and then divided by density.
        // For example, 1080 px / 4 pages = 270, and 270 / 3.0 = 90. The adapter needs at least one
        // page, or the integer division throws.
        int unitPixcels  = widthPixcels / mViewPager.getAdapter().getCount();
        int width = (int)((unitPixcels)/getResources().getDisplayMetrics().density);

        imageView.setMinimumWidth(width);

        return imageView;
    }

    /**
     * Builds one tab per adapter page from the tabbadge layout, with a hidden badge, the icon for
     * that TabPages position, padding and a minimum width. The tab for the pager's current page
     * starts selected, and every tab shares one click listener.
     */
    private void populateTabStrip() {

        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {

            Log.i("SlidingTabLayout", "populateTabStrip i ="+i);

            View tabView = null;

            if (tabView == null) {
                tabView = createDefaultImageView(getContext());
            }

            // タブにバッジを表示する様にする
            tabView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(
                            R.layout.tabbadge,
                            null                        // parent
                    );
            TextView tv1 = tabView.findViewById(R.id.tv1);
            // The badge starts hidden; badgeUpdate shows it on the talk tab when the count is
            // positive.
            tv1.setText("0");
            tv1.setVisibility(View.INVISIBLE);

            ImageView imageView = tabView.findViewById(R.id.tab_icon);
            // Icons follow the TabPages indexes, so the adapter's page order must match those
            // constants; a position above ETC_PAGE gets no icon.
            if( i == TabPages.HELPED_LIST){
                imageView.setImageResource(R.drawable.tab_helped_on);
            }else if(i == TabPages.TALK_LIST){
                imageView.setImageResource(R.drawable.tab_talk_on);
            }else if(i == TabPages.ADS_PAGE){
                imageView.setImageResource(R.drawable.tab_free_app_on);
            }else if(i == TabPages.ETC_PAGE){
                imageView.setImageResource(R.drawable.tab_other_on);
            }

            // Padding is 12 × density px, for example 36 px at density 3.0.
            int padding = (int) (TAB_VIEW_TEXT_SIZE_SP * getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding); //ビュー内の表示スペース

            int widthPixcels = getResources().getDisplayMetrics().widthPixels;
            int unitPixcels = widthPixcels / mViewPager.getAdapter().getCount();
            int width = (int) ((unitPixcels) / getResources().getDisplayMetrics().density);

            Log.i("---ImageView---", "| widthPixcels = " + widthPixcels + " | unitPixcels = " + unitPixcels + "| width = " + width);
            Log.i("---ImageView---", "| density = " + getResources().getDisplayMetrics().density);

            imageView.setMinimumWidth(width);

            // Only the current page's tab starts selected; later changes go through
            // onPageSelected.
            if (mViewPager.getCurrentItem() == i) {
                tabView.setSelected(true);
            }

            tabView.setOnClickListener(tabClickListener);

            // Zero width with weight 1 gives every tab an equal share of the strip.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    /**
     * Restores the scroll position for the pager's current page once the view is on screen;
     * scrollToTab ignores the call if no tabs have been built.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * パラメータ tabIndex で指定されたインデックスを持つタブが画面の左端に来るように
     * スクロールする。
     * 例えば、３番目にあるタブのインデックスは２となる。
     *
     * @param tabIndex
     * @param positionOffset
     */
    private void scrollToTab(int tabIndex, int positionOffset) {

        final int tabStripChildCount = mTabStrip.getChildCount();
        // An empty strip or an out-of-range index leaves the scroll unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0, and every other position backs off by
            // mTitleOffset. For example, a tab with left 540 px, offset 0 and mTitleOffset 72
            // gives scrollTo(468).
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * 助けたリストのフラグメントを更新する
     */
    public void helpListUpdate() {
        // Reloads the helped list fragment once the pager has created it and its view exists;
        // getContext() must be a MainActivity.
        Log.v(this.getClass().getName(), "helpListUpdate-start-");

        // ViewPagerからfragmentを取得する。
        MainActivity mainActivity = (MainActivity) getContext();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
        String tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.HELPED_LIST;
        Fragment f = fragmentManager.findFragmentByTag( tag );
        if( f != null && f instanceof HelpedFragment ){
            HelpedFragment helpedFragment = (HelpedFragment) f;
            // A fragment that has no view yet is skipped, so listLoad runs only on a built list.
            if( helpedFragment != null && helpedFragment.getView() != null ) {
                helpedFragment.listLoad();
            }
        }

        Log.v(this.getClass().getName(), "helpListUpdate-start-");
    }

    public void talkListUpdate() {
        // Same lookup as helpListUpdate, but for the talk tab, which it refreshes with updateData.
        Log.v(this.getClass().getName(), "talkListUpdate-start-");

        // ViewPagerからfragmentを取得する。
        MainActivity mainActivity = (MainActivity) getContext();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        String tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.TALK_LIST;
        Fragment f = fragmentManager.findFragmentByTag( tag );
        if( f != null && f instanceof TalkListFragment ){
            TalkListFragment talkListFragment = (TalkListFragment) f;
            if( talkListFragment != null && talkListFragment.getView() != null ) {
                talkListFragment.updateData();
            }
        }

        Log.v(this.getClass().getName(), "talkListUpdate--end--");
    }

    // タブにバッジを表示する様にする
    public void badgeUpdate( int page, int count) {
        Log.i(getClass().getName(),"badgeUpdate");
        // Only the talk tab carries a badge, and other pages are ignored. The strip must already
        // be populated, because the talk tab is fetched by index. For example, a count of 3 shows
        // "3", while 0 or a negative count resets the badge to "0" and hides it.
        if( page == TabPages.TALK_LIST ) {
            TextView tv1 = mTabStrip.getChildAt(TabPages.TALK_LIST).findViewById(R.id.tv1);
            if (count <= 0) {
                tv1.setText("0");
                tv1.setVisibility(INVISIBLE);
            } else {
                tv1.setText(String.format("%d", count));
                tv1.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Finds the tapped tab's index by identity and moves the pager there; the pager's callbacks
     * then update the strip.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Passes pager events to the strip. It moves the indicator and scroll during drags, updates
     * the selected tab, and sets the title and refreshes lists per page.
     */
    public class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        private MainActivity mActivity;
        /**
         * Last scroll state, read by onPageSelected to decide whether to set the indicator itself.
         */
        private int mScrollState;

        public InternalViewPagerListener( MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            Log.i(getClass().getName(), "onPageScrolled position = " + position);

            final int tabStripChildCount = mTabStrip.getChildCount();
            // Ignores positions that have no tab, for example before the strip is populated.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // The scroll follows the drag by that fraction of the current tab's width; for
            // example, an offset of 0.5 on a 270 px tab gives 135 px.
            int titleScrollX = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

            scrollToTab(position, titleScrollX);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            Log.i(getClass().getName(), "onPageScrollStateChanged state = " + state);

            // Stored before forwarding, so onPageSelected sees the latest state.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                int currentItem = mViewPager.getCurrentItem();
                Log.i(getClass().getName(), "currentItem = " + currentItem);
            }
        }

        @Override
        public void onPageSelected(int position) {

            Log.i(getClass().getName(), "onPageSelected position = " + position);

            // Clears every tab before selecting the new one, so that only one tab stays selected.
            for (int i=0 ; i<mTabStrip.getChildCount() ; i++) {
                mTabStrip.getChildAt(i).setSelected(false);
            }
            mTabStrip.getChildAt(position).setSelected(true);

            // While the pager is idle, the indicator and scroll are set here directly at offset 0.
            // During a drag, onPageScrolled moves them instead.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
            // Each page sets its own title. The helped and talk pages also refresh their lists,
            // and the talk page then calls reviewShow.
            if( position == TabPages.HELPED_LIST) {
                ((MainActivity)getContext()).setTitle("助けた");
                helpListUpdate();
            }else if( position == TabPages.TALK_LIST) {
                Log.i(getClass().getName(), "onPageSelected TALK_LIST ");
                MainActivity mainActivity = (MainActivity)getContext();
                mainActivity.setTitle("トーク");
                talkListUpdate();
                mainActivity.reviewShow();

            }else if( position == TabPages.ADS_PAGE) {
                mActivity.setTitle("タイムライン");
                Log.i("p ", "tabViewと思われる = "+mTabStrip.getChildAt(2));

            }else if( position == TabPages.ETC_PAGE) {
                mActivity.setTitle("その他");
                Log.i("p ", "tabViewと思われる = "+mTabStrip.getChildAt(2));
            }

        }
    }
}
