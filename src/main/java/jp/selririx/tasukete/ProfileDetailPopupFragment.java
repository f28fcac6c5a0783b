/*
 * Shows a popup for one character. The id given to newInstance travels through the fragment
 * arguments into onCreate. onCreateView then reads that character's row from the character table
 * and its highest favorite rate from the talk_character table, fills the labels and picks a
 * background drawable named after the id. Button taps do no work here: close, retry and the three
 * share buttons each call back into the ProfileDetailPopupListener, which onAttach takes from the
 * hosting context and onDetach clears. The share callbacks pass the name read during onCreateView,
 * which stays null if no row was found.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProfileDetailPopupFragment.ProfileDetailPopupListener} interface
 * to handle interaction events.
 * Use the {@link ProfileDetailPopupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileDetailPopupFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the character id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Character id used in both queries and in the background drawable name; it stays 0 if the
     * fragment was created without arguments.
     */
    private int mParamCharId;

    private OnFragmentInteractionListener mListener;

    /**
     * Set only when the character row exists. The share button handlers read it later, so it is
     * null if the query matched nothing.
     */
    private String characterName;

    public ProfileDetailPopupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paramCharId id of the character to show.
     * @return A new instance of fragment ProfileDetailPopupFragment.
     */
    public static ProfileDetailPopupFragment newInstance(int paramCharId) {
        // The id goes into the arguments rather than a plain field so the framework can hand it
        // back when it recreates the fragment through the empty constructor.
        ProfileDetailPopupFragment fragment = new ProfileDetailPopupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, paramCharId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamCharId = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_profile_detail_popup, container, false);
        ImageView profileDetailImageBackground = (ImageView)view.findViewById(R.id.profile_detail_background);
        TextView profileDetailRealNameAge = (TextView)view.findViewById(R.id.profile_detail_real_name_age);
        TextView profileDetailJob = (TextView)view.findViewById(R.id.profile_detail_job);
        TextView profileDetailFavoriteRate = (TextView)view.findViewById(R.id.profile_detail_favorite_rate);
        TextView profileDetailProfileDetail = (TextView)view.findViewById(R.id.label_profile_detail);
        Button profileDetailRetryBtn = (Button)view.findViewById(R.id.profile_detail_retry_btn);
        Button profileDetailCloseBtn = (Button)view.findViewById(R.id.profile_detail_close_btn);

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // The id is an int, so the clause is built by concatenation; for example, id 12 gives
        // "char_id = 12".
        String whereString = "char_id = " + mParamCharId;
        Cursor cusorCharacter = sqLiteDatabase.rawQuery("SELECT * " +
                " FROM character WHERE " + whereString, null);
        // Only the first matching row is read. If none matches, the defaults below are shown:
        // empty strings and age 0.
        boolean hasRecord = cusorCharacter.moveToFirst();
        String characterRealName = "";
        int characterAge = 0;
        String characterJob = "";
        String characterProfileDetail = "";
        if (hasRecord) {
            characterName = cusorCharacter.getString(cusorCharacter.getColumnIndex("name"));
            characterRealName = cusorCharacter.getString(cusorCharacter.getColumnIndex("real_name"));
            characterAge = cusorCharacter.getInt(cusorCharacter.getColumnIndex("age"));
            characterJob = cusorCharacter.getString(cusorCharacter.getColumnIndex("job"));
            characterProfileDetail = cusorCharacter.getString(cusorCharacter.getColumnIndex("profile_detail"));
        }

        String stringRealNameAge;
        // An age of -1 is shown as a full-width question mark in brackets; any other age is
        // printed as a number, so age 20 gives "(20)" after the real name.
        if ( characterAge == -1 ) {
            stringRealNameAge = String.format("%s(？)", characterRealName);
        } else {
            stringRealNameAge = String.format("%s(%d)", characterRealName, characterAge);
        }
        profileDetailRealNameAge.setText(stringRealNameAge);
        profileDetailJob.setText(characterJob);
        profileDetailProfileDetail.setText(characterProfileDetail);

        // Zero-pads the id to four digits, so id 7 looks up profile_detail_0007.
        String profileDetailBackgroundFileName = String.format("profile_detail_%04d", mParamCharId);
        // Fallback drawable, kept when the lookup throws IOException.
        int profileDetailBackgroundImageId = R.drawable.profile_detail_0001;
        try {
            profileDetailBackgroundImageId = HelpMeUtil.loadBitmapResourceToId(
                    profileDetailBackgroundFileName, getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        profileDetailImageBackground.setImageResource(profileDetailBackgroundImageId);

        // Stays 0 when the character has no talk_character row, so the label then reads 0%.
        int favoriteRate = 0;
        whereString = "char_id = " + mParamCharId;
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " +
                " FROM talk_character WHERE " + whereString, null);
        hasRecord = cursorTalkCharacter.moveToFirst();
        if (hasRecord) {
            favoriteRate = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("highest_favorite_rate"));
        }
        // %% emits a literal percent sign, so a rate of 75 is shown as 75%.
        String profileDetailFavoriteRateStr = String.format("%d%%", favoriteRate);
        profileDetailFavoriteRate.setText(profileDetailFavoriteRateStr);

        // Cursors and the database are closed only after both queries are done, because the second
        // query reuses the same database handle.
        cusorCharacter.close();
        cursorTalkCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        // Each handler reads the listener field at tap time, so it uses whatever onAttach or the
        // setter stored last.
        profileDetailCloseBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.i("profileDetailCloseBtn", "onClick");
                mProfileDetailPopupListener.profileDetailPopupRemove();
            }
        });

        profileDetailRetryBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.i("profileDetailRetryBtn", "onClick");
                // Hands the same character id back to the host.
                mProfileDetailPopupListener.profileDetailPopupRetry(mParamCharId);
            }
        });

        // The three share buttons differ only in the callback they call; each passes the character
        // name loaded above.
        ImageView twBtn = (ImageView)view.findViewById(R.id.detail_profile_tw_btn);
        twBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileDetailPopupListener.profileDetailTwitterBtnTap(characterName);
            }
        });


        ImageView fbBtn = (ImageView)view.findViewById(R.id.detail_profile_fb_btn);
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileDetailPopupListener.profileDetailFaceBookBtnTap(characterName);
            }
        });


        ImageView lineBtn = (ImageView)view.findViewById(R.id.detail_profile_line_btn);
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileDetailPopupListener.profileDetailLineBtnTap(characterName);
            }
        });


        return view;
    }

    /**
     * Forwards the URI only when mListener is non-null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement ProfileDetailPopupListener; a failed cast is
            // rethrown with a message that names the context.
            mProfileDetailPopupListener = (ProfileDetailPopupListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ProfileDetailPopupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clears both listener references so the fragment no longer points at the detached host.
        mProfileDetailPopupListener = null;
    }

    /**
     * Callback for passing a URI from this fragment to its listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Host callbacks for the popup buttons. Retry receives the character id, and the share
     * callbacks receive the character name.
     */
    public interface ProfileDetailPopupListener {
        void profileDetailPopupRemove();
        void profileDetailPopupRetry(int helpedCharaId);
        void profileDetailTwitterBtnTap(String characterName);
        void profileDetailFaceBookBtnTap(String characterName);
        void profileDetailLineBtnTap(String characterName);
    }
    private ProfileDetailPopupListener mProfileDetailPopupListener;
    /**
     * Replaces the listener stored by onAttach; a later onAttach overwrites it again.
     */
    public void setmProfileDetailPopupListener(ProfileDetailPopupListener listener) {
        mProfileDetailPopupListener = listener;
    }
}
