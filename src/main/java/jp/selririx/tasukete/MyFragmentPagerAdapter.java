/*
 * Supplies four pager pages: HelpedFragment, TalkListFragment, AdsFragment and EtcFragment at
 * positions 0 to 3. getItem builds a new fragment for each of these positions, and
 * FragmentPagerAdapter calls it only when no fragment is yet attached there.
 * findFragmentByPosition goes through instantiateItem to reach a page's live fragment. The update
 * and stop methods only write log lines.
 */
package jp.selririx.tasukete;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private AdsFragment adsFragment;
	private EtcFragment etcFragment;
	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
	    // ページのFragmentはここでインスタンス化される

		Log.v(getClass().getName(), "GetItem position = " + position);
		Fragment fragment = null;
		// Positions outside 0 to 3 return null, and getCount keeps the pager from asking for them.
		if (position == 0) {
			fragment = new HelpedFragment();
		} else if (position == 1){
			fragment = new TalkListFragment();
		} else if (position == 2) {
			fragment = new AdsFragment();
		} else if (position == 3) {
			fragment = new EtcFragment();
		} else {
			Log.d("TAG", "getItem null ");
		}

		return fragment;
	}
	public void talkListUpdateData() {
		Log.v(getClass().getName(), "talkListUpdateData");
        Log.v(getClass().getName(), "talkListUpdateData-end-");
	}
	public Fragment findFragmentByPosition(ViewPager viewPager ,int position) {
		Log.v(getClass().getName(), "findFragmentByPosition-end-");
        // instantiateItem returns the fragment already registered for this position, or creates
        // one through getItem if there is none.
        return (Fragment) instantiateItem(viewPager, position);
    }
    public void helpedListUpdateData() {
        Log.v(getClass().getName(), "helpedListUpdateData");
        Log.v(getClass().getName(), "helpedListUpdateData-end-");
    }
    public void helpedAndTalkAdStop() {
    	Log.v(getClass().getName(), "helpedAndTalkAdStop-start-");
    	Log.v(getClass().getName(), "helpedAndTalkAdStop--end--");
    }
	@Override
	public int getCount() {
		return 4;
	}
}
