/*
 * Shows a short profile popup for one character. The id from newInstance goes through the fragment
 * arguments into onCreate. onCreateView then reads that character's row, picks a background
 * drawable named after the id, and fills the name-and-age, job and short-profile labels. Close and
 * the three share buttons call back into the ProfileSimplePopupListener that onAttach takes from
 * the host. The share callbacks pass the name read from the row, which stays null if no row
 * matched.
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
 * {@link ProfileSimplePopupFragment.ProfileSimplePopupListener} interface
 * to handle interaction events.
 * Use the {@link ProfileSimplePopupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileSimplePopupFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the character id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Character id used in the query and in the background drawable name; it stays 0 if no
     * arguments were set.
     */
    private int mParamCharId;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set only when the character row exists; the share handlers read it at tap time, so it is
     * null if nothing matched.
     */
    private String characterName;

    public ProfileSimplePopupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paramCharId id of the character to show.
     * @return A new instance of fragment ProfileSimplePopupFragment.
     */
    public static ProfileSimplePopupFragment newInstance(int paramCharId) {
        // Storing the id in the arguments lets the framework hand it back when it recreates the
        // fragment through the empty constructor.
        ProfileSimplePopupFragment fragment = new ProfileSimplePopupFragment();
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

        View view =  inflater.inflate(R.layout.fragment_profile_simple_popup, container, false);

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // The int id is concatenated into the clause; for example, id 12 gives "char_id = 12".
        String whereString = "char_id = " + mParamCharId;
        Cursor cusorCharacter = sqLiteDatabase.rawQuery("SELECT * " +
                " FROM character WHERE " + whereString, null);
        // Only the first matching row is used. With no match, the labels show empty strings and
        // the age defaults to 0.
        boolean hasRecord = cusorCharacter.moveToFirst();
        String characterRealName = "";
        int characterAge = 0;
        String characterJob = "";
        String characterProfileSimple = "";
        if (hasRecord) {
            characterName = cusorCharacter.getString(cusorCharacter.getColumnIndex("name"));
            characterRealName = cusorCharacter.getString(cusorCharacter.getColumnIndex("real_name"));
            characterAge = cusorCharacter.getInt(cusorCharacter.getColumnIndex("age"));
            characterJob = cusorCharacter.getString(cusorCharacter.getColumnIndex("job"));
            characterProfileSimple = cusorCharacter.getString(cusorCharacter.getColumnIndex("profile_simple"));
        }

        // Zero-pads the id to four digits, so id 12 looks up profile_simple_0012.
        String profileSimpleBackgroundFileName = String.format("profile_simple_%04d", mParamCharId);
        // Fallback drawable, kept when the lookup throws IOException.
        int profileSimpleBackgroundImageId = R.drawable.profile_simple_0001;
        ImageView profileSimpleBackground = (ImageView)view.findViewById(R.id.profile_simple_background);
        try {
            profileSimpleBackgroundImageId = HelpMeUtil.loadBitmapResourceToId(
                    profileSimpleBackgroundFileName, getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        profileSimpleBackground.setImageResource(profileSimpleBackgroundImageId);


        TextView realNameAge = (TextView)view.findViewById(R.id.label_real_name_age);
        String stringRealNameAge;
        // An age of -1 is shown as a full-width question mark in brackets; otherwise the number is
        // printed, so age 20 gives "(20)" after the real name.
        if ( characterAge == -1 ) {
            stringRealNameAge = String.format("%s(？)", characterRealName);
        } else {
            stringRealNameAge = String.format("%s(%d)", characterRealName, characterAge);
        }
        realNameAge.setText(stringRealNameAge);
        TextView job = (TextView)view.findViewById(R.id.label_job);
        job.setText(characterJob);
        TextView profileSimple = (TextView)view.findViewById(R.id.label_profile_simple);
        profileSimple.setText(characterProfileSimple);

        // Closed once every value has been copied into locals and labels, so the click handlers
        // below need no database access.
        cusorCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        Button profileSimplePopupCloseBtn = (Button)view.findViewById(R.id.profile_simple_popup_close_btn);
        // The handler reads the listener field when tapped, so it uses whatever onAttach or the
        // setter stored last.
        profileSimplePopupCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("profileSimpleCloseBtn", "onClick");
                mProfileSimplePopupListener.profileSimplePopupRemove();
            }
        });

        // The three share buttons differ only in the callback they call; each passes the character
        // name read from the row.
        ImageView twBtn = (ImageView)view.findViewById(R.id.simple_profile_tw_btn);
        twBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileSimplePopupListener.profileSimpleTwitterBtnTap(characterName);
            }
        });


        ImageView fbBtn = (ImageView)view.findViewById(R.id.simple_profile_fb_btn);
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileSimplePopupListener.profileSimpleFaceBookBtnTap(characterName);
            }
        });


        ImageView lineBtn = (ImageView)view.findViewById(R.id.simple_profile_line_btn);
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileSimplePopupListener.profileSimpleLineBtnTap(characterName);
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
        Log.i(getClass().getName(), "onAttach");
        try {
            // The host context must implement ProfileSimplePopupListener; a failed cast is
            // rethrown with a message that names the context.
            mProfileSimplePopupListener = (ProfileSimplePopupListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ProfileSimplePopupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for passing a URI from this fragment to its listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Host callbacks: one removes the popup, and the three share callbacks receive the character
     * name.
     */
    public interface ProfileSimplePopupListener {
        void profileSimplePopupRemove();
        void profileSimpleTwitterBtnTap(String characterName);
        void profileSimpleFaceBookBtnTap(String characterName);
        void profileSimpleLineBtnTap(String characterName);
    }
    private ProfileSimplePopupListener mProfileSimplePopupListener;
    /**
     * Replaces the listener stored by onAttach; a later onAttach overwrites it again.
     */
    public void setmProfileSimplePopupListener(ProfileSimplePopupListener listener) {
        mProfileSimplePopupListener = listener;
    }
}
