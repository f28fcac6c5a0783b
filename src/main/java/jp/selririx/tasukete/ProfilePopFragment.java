/*
 * Builds the player's profile popup. The user name comes from MainActivity, and three separate
 * queries count the characters for the user's sex, count the helped ones and sum the helped ones'
 * highest favorite rates. onCreateView turns the sum into a whole-number average over all
 * characters, writes the labels and scales the favorite bar height by that percentage. Each query
 * method opens its own helper and reads the sex from MainActivity, so the fragment must be
 * attached to a MainActivity when its view is created. Close and settings taps are passed on to
 * the ProfilePopListener that onAttach takes from the host.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ProfilePopFragment extends Fragment {

    /**
     * Root view inflated in onCreateView.
     */
    View view;

    public ProfilePopFragment() {

    }

    /**
     * Host callbacks: one removes the popup, the other moves to the settings view.
     */
    public interface ProfilePopListener {
        void profilePopRemove();
        void profilePopToEtcView();
    }
    private ProfilePopListener mProfilePopListener;
    public void setmProfilePopListener(ProfilePopListener listener) {
        mProfilePopListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        view =  inflater.inflate(R.layout.fragment_profile_pop, container, false);

        Button profileCloseBtn = (Button)view.findViewById(R.id.profilePopCloseBtn);
        profileCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("profileCloseBtn", "onClick");
                mProfilePopListener.profilePopRemove();
            }
        });

        Button profileSettingBtn = (Button)view.findViewById(R.id.setting_btn);
        profileSettingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("profileSettingBtn", "onClick");
                mProfilePopListener.profilePopToEtcView();
            }
        });

        // The cast requires the host activity to be MainActivity.
        String userName = ((MainActivity)getActivity()).userNameRead();
        int allCount = charaAllCount();
        int helpedCount = helpedCharaCount();
        int sumFavoriteRate = favoriteRateSumGet();
        // Averages the summed rate over all characters, not only the helped ones, and floors the
        // result; for example, a sum of 250 over 4 characters gives 62.
        int ratePercent = (int)Math.floor((double)sumFavoriteRate / allCount);

        TextView labelUserName = (TextView)view.findViewById(R.id.label_user_name);
        labelUserName.setText(userName);
        String textSumFavoriteRate = "総好感度: " + ratePercent + "%";
        TextView labelFavoriteRate = (TextView)view.findViewById(R.id.label_favorite_rate);
        labelFavoriteRate.setText(textSumFavoriteRate);
        TextView labelHelpedCount = (TextView)view.findViewById(R.id.label_helped_count);
        // Shown as helped over total; for example, 3 helped out of 8 gives 3/8.
        labelHelpedCount.setText("助けた人数: " + helpedCount + "/" + allCount);

        // Scale the favorite bar height by the overall rate
        FrameLayout favoriteView = (FrameLayout)view.findViewById(R.id.profile_favorite_view);
        ViewGroup.LayoutParams layoutParams =  favoriteView.getLayoutParams();
        int height = layoutParams.height;
        // Scales the height from the layout by the percentage and truncates it. A bar 100 high at
        // 50% becomes (int)(100 * 0.5) = 50.
        layoutParams.height = (int)(height * (ratePercent * 0.01));

        Log.d("ProfilePopFragment", "onCreateView-end-");
        return view;
    }

    /**
     * Counts every character whose target_sex equals the user's sex. That count is the denominator
     * of the average and the total in the helped label.
     */
    public int charaAllCount() {
        Log.i(getClass().getName(), "charaAllCount-start-");
        MainActivity mainActivity = (MainActivity)getActivity();
        int userSex = mainActivity.maleOrFemaleRead();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String whereString = "target_sex =  " + userSex;
        Cursor cursorCharacter = sqLiteDatabase.rawQuery("SELECT * " +
                " FROM character WHERE " + whereString, null);
        // getCount returns the number of result rows without moving the cursor.
        int allCount = cursorCharacter.getCount();
        cursorCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        Log.i(getClass().getName(), "charaAllCount--end--");

        return allCount;
    }

    /**
     * Counts talk_character rows for the user's sex that have help_flag = 1.
     */
    public int helpedCharaCount() {
        Log.i(getClass().getName(), "helpedCount-start-");
        MainActivity mainActivity = (MainActivity)getActivity();
        int userSex = mainActivity.maleOrFemaleRead();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String whereString = "sex =  " + userSex + " AND help_flag = 1 ";
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " +
                " FROM talk_character WHERE " + whereString, null);
        int helpedCount = cursorTalkCharacter.getCount();
        cursorTalkCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        Log.i(getClass().getName(), "helpedCount--end--");

        return helpedCount;
    }

    /**
     * Sums highest_favorite_rate over the same rows that helpedCharaCount counts.
     */
    public int favoriteRateSumGet() {
        Log.i(getClass().getName(), "favoriteRateSumGet-start-");
        int sumFavoriteRate = 0;
        MainActivity mainActivity = (MainActivity)getActivity();
        int userSex = mainActivity.maleOrFemaleRead();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "sex =  " + userSex + " AND help_flag = 1 ";
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT " +
                " sum(highest_favorite_rate) AS sum_rate" +
                " FROM talk_character WHERE " + whereString, null);

        // An aggregate query without GROUP BY returns one row even when no rows match, and SQL's
        // sum is then NULL. If no row comes back, the sum stays 0.
        boolean hasRecord = cursorTalkCharacter.moveToFirst();
        if (hasRecord) {
            sumFavoriteRate = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("sum_rate"));
        }
        cursorTalkCharacter.close();
        sqLiteDatabase.close();

        Log.i(getClass().getName(), "favoriteRateSumGet--end--");

        return sumFavoriteRate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("ProfilePopFragment", "onAttach");
        try {
            // The host context must implement ProfilePopListener, or a ClassCastException naming
            // the context is thrown.
            mProfilePopListener = (ProfilePopListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ProfilePopListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference when the fragment detaches.
        mProfilePopListener = null;
    }
}
