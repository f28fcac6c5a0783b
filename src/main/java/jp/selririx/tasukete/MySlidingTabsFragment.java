/*
 * Shows a ViewPager of tab pages with a SlidingTabLayout strip, inside a support Fragment. The
 * host activity must implement MySlidingTabsListener. onAttach checks this, and onViewCreated uses
 * the listener to get the FragmentManager for MyFragmentPagerAdapter. The starting tab comes from
 * the arguments set by newInstance and is applied once the pager exists. On each resume, the
 * talk-list and helped-list page fragments are found by their pager tags in MainActivity's support
 * FragmentManager and refreshed if their views exist, while public methods let callers stop ads or
 * set a tab badge.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MySlidingTabsFragment extends Fragment {
 
    /**
     * Bundle key for the starting tab index, written by newInstance and read back in onCreate.
     */
    private static final String ARG_FIRST_VIEW_TAB = "arg_first_view_tab" ;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private int mFirstViewTab ;
    /**
     * Created anew in each onViewCreated, so it is null before the first view exists and replaced
     * whenever the view is rebuilt.
     */
    public MyFragmentPagerAdapter myFragmentPagerAdapter;


    // activityのクラスをフィールドにもつ
    private MySlidingTabsListener mMySlidingTabsListener;
    /**
     * Comes from the listener, while the page lookups below use MainActivity's own support
     * manager, so they only find pages when both are the same manager.
     */
    FragmentManager fm;

    /**
     * Implemented by the host activity; the fragment holds it from onAttach until onDetach clears
     * it.
     */
    public static interface MySlidingTabsListener {
        // titleへ値を渡すためのメソッド
        void tabsToTitle(String title);
        // fragmentManagerを取得するためのメソッド
        FragmentManager fragmentManagerGet();
    }

    // アクティビティからの参照受け取り用のセッターメソッド
    public void setmMySlidingTabsListener(MySlidingTabsListener MySlidingTabsListener) {
        // onAttach stores the context here again on each attach, replacing any value set through
        // this setter.
        this.mMySlidingTabsListener = MySlidingTabsListener;
    }


    /**
     * Keeps the starting tab in the arguments bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static MySlidingTabsFragment newInstance(int first) {
        MySlidingTabsFragment fragment = new MySlidingTabsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FIRST_VIEW_TAB, first);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(getClass().getName(), "onCreate start");
        // 初期表示のタブを取得
        if (getArguments() != null) {
            // getInt returns 0 if the key is absent, which cannot happen for bundles built by
            // newInstance.
            mFirstViewTab = getArguments().getInt(ARG_FIRST_VIEW_TAB);
        } else {
            // Reached when the fragment was created without arguments, for example through the
            // plain constructor.
            mFirstViewTab = TabPages.TALK_LIST;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトリソースをフラグメントに挿入します (activity_main ではありません)。
        Log.v(getClass().getName(), "onCreateView start");
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);
        Log.v(getClass().getName(), "onCreateView end");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(getClass().getName(), "onViewCreated start");
        // adapter を ViewPager に接続します。
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Requires onAttach to have stored the listener; a null FragmentManager is only logged and
        // is still handed to the adapter.
        fm = mMySlidingTabsListener.fragmentManagerGet();
        if(fm == null){
            Log.i(getClass().getName(), "fm = null");
        }
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(fm);
        // The adapter is set before the tab strip is connected, so the pager already has its pages
        // when setViewPager runs.
        mViewPager.setAdapter(myFragmentPagerAdapter);

        // ここで ViewPager をステータスバーに接続します。
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager, getActivity());
        //タブの表示を変更
        changer(mFirstViewTab);
        Log.i(getClass().getName(), "onViewCreated end");
    }

    /**
     * 指定されたタブへ遷移する
     */
    public void changer(int page) {
        Log.i(getClass().getName(), "changer = " + page);
        // Before onViewCreated the pager is null and the request is dropped, not stored for later.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page);
        }
    }

    /***
     * TalkListFragmentを探して、広告をロードしデータを更新する。
     */
    public void talkListUpdateData() {
        Log.i(getClass().getName(), "talkListUpdateData-start-");
        // Requires the fragment to be attached to a MainActivity; getContext returns null once
        // detached, and any other host type fails the cast.
        MainActivity mainActivity = (MainActivity) this.getContext();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // The tag has the form android:switcher:<pager view id>:<page index>; a page not yet
        // created, or added under another tag, yields null and is skipped.
        String tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.TALK_LIST;
        Fragment f = fragmentManager.findFragmentByTag(tag);

        if(f != null && f instanceof TalkListFragment){
            TalkListFragment talkListFragment = (TalkListFragment) f;
            // getView() is null for a page whose view has not been created or was destroyed, so
            // only a page with a live view has its ad started and then its list updated.
            if(talkListFragment != null && talkListFragment.getView() != null ) {
                //広告ロード
                talkListFragment.adStart();

                //リスト更新
                talkListFragment.updateData();

            }
        }
        Log.i(getClass().getName(), "talkListUpdateData--end--");
    }

    /***
     * 他の画面遷移時に、広告の非表示が必要
     */
    public void helpedAndTalkListAdStop() {
        Log.i(getClass().getName(), "helpedAndTalkListAdStop-start-");
        MainActivity mainActivity = (MainActivity) this.getContext();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        //TalkListFragment
        String tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.TALK_LIST;
        Fragment f = fragmentManager.findFragmentByTag(tag);

        if(f != null && f instanceof TalkListFragment){
            TalkListFragment talkListFragment = (TalkListFragment) f;
            if(talkListFragment != null && talkListFragment.getView() != null ) {
                //広告停止
                talkListFragment.adStop();
            }
        }
        //HelpedFragment
        tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.HELPED_LIST;
        // The helped-list lookup runs even when the talk-list page was missing, so each page is
        // handled independently.
        f = fragmentManager.findFragmentByTag(tag);

        if(f != null && f instanceof HelpedFragment){
            HelpedFragment helpedFragment = (HelpedFragment) f;
            if(helpedFragment != null && helpedFragment.getView() != null ) {
                //広告停止
                helpedFragment.adStop();
            }
        }
        Log.i(getClass().getName(), "helpedAndTalkListAdStop--end--");
    }
    /***
     * HelpedFragmentを探して、リストを更新する。
     */
    public void helpedListUpdateData() {
        Log.i(getClass().getName(), "helpedListUpdateData-start-");
        MainActivity mainActivity = (MainActivity) this.getContext();
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        String tag = "android:switcher:" + R.id.viewpager + ":" + TabPages.HELPED_LIST;
        Fragment f = fragmentManager.findFragmentByTag(tag);

        if(f != null && f instanceof HelpedFragment){
            HelpedFragment helpedFragment = (HelpedFragment) f;
            if(helpedFragment != null && helpedFragment.getView() != null ) {
                //リスト更新
                helpedFragment.listLoad();

            }
        }
        Log.i(getClass().getName(), "helpedListUpdateData--end--");
    }

    @Override
    public void onAttach ( Context context ){
        super.onAttach(context);
        Log.v(getClass().getName(), "onAttach");
        try {
            // A host that does not implement the interface fails here, at attach time, instead of
            // later in onViewCreated.
            mMySlidingTabsListener = (MySlidingTabsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MySlidingTabsListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(getClass().getName(), "onResume-start-");

        // Runs on every resume, including the first; a page with no fragment or view yet is
        // skipped by the checks inside each method.
        talkListUpdateData();
        helpedListUpdateData();

        Log.v(getClass().getName(), "onResume--end--");
    }
    @Override
    public void onPause () {
        super.onPause();
        Log.v(getClass().getName(), "onPause-start-");
        Log.v(getClass().getName(), "onPause--end--");
    }
    @Override
    public void onStop () {
        super.onStop();
        Log.v(getClass().getName(), "onStop-start-");
        Log.v(getClass().getName(), "onStop--end--");
    }
    @Override
    public void onDestroyView () {
        super.onDestroyView();
        Log.v(getClass().getName(), "onDestroyView-start-");
        Log.v(getClass().getName(), "onDestroyView--end--");
    }
    @Override
    public void onDestroy () {
        super.onDestroy();
        Log.v(getClass().getName(), "onDestroy-start-");
        Log.v(getClass().getName(), "onDestroy--end--");
    }
    @Override
    public void onDetach () {
        // After this, the listener is null, so onViewCreated must not run again until a new
        // onAttach has set it.
        super.onDetach();
        Log.v(getClass().getName(), "onDetach");
        // アクティビティを保持している変数にnull代入
        this.mMySlidingTabsListener = null;
    }

    /***
     * tabの指定番目にカウントつける
     */
    public void tabBadgeUpdage(int page, int badgeCount) {
        Log.i(getClass().getName(), "tabBadgeUpdage-start-");
        // mSlidingTabLayout is assigned in onViewCreated, so this may only be called once the view
        // exists; page is a tab index and badgeCount is passed on unchanged.
        mSlidingTabLayout.badgeUpdate(page, badgeCount);
    }

}
