/*
 * A popup fragment that shows an ending message with a close button and a retry button for one
 * character. The factory stores the message and character id in the arguments Bundle, onCreate
 * copies them into fields, and onCreateView binds them to the layout. Button presses go to a
 * BadEndPopupListener, which onAttach takes from the host context and onDetach clears. The host
 * activity must therefore implement that interface.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class BadEndPopupFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2_CHAR_ID = "param2_charId";

    private String mParamMessage;
    private int mParamCharId;//キャラクターID

    private OnFragmentInteractionListener mListener;
    private BadEndPopupListener mBadEndPopupListener;

    /**
     * Replaces the listener set from the context in onAttach. A later onAttach overwrites this
     * value with the context again.
     */
    public void setmBadEndPopupListener(BadEndPopupListener badEndPopupListener) {
        this.mBadEndPopupListener = badEndPopupListener;
    }

    /**
     * Keeps the values in the arguments Bundle rather than in constructor parameters, so they are
     * still there when the framework re-creates the fragment through the empty constructor.
     */
    public static BadEndPopupFragment newInstance(String param1, int charId) {
        BadEndPopupFragment fragment = new BadEndPopupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2_CHAR_ID, charId);
        fragment.setArguments(args);
        return fragment;
    }

    public BadEndPopupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the message stays null and the character id stays 0.
        if (getArguments() != null) {
            mParamMessage = getArguments().getString(ARG_PARAM1);
            mParamCharId = getArguments().getInt(ARG_PARAM2_CHAR_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bad_end_popup, container, false);

        //引数1のセット
        TextView labelMessage = (TextView) view.findViewById(R.id.bad_end_popup_label_message);
        labelMessage.setText(mParamMessage);

        //ポップアップクローズボタンセット
        Button closeBtn = (Button) view.findViewById(R.id.bad_end_popup_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("BadPopupCloseBtn", "onClick");
                // Clicks need mBadEndPopupListener to be set. onDetach sets it to null.
                mBadEndPopupListener.badEndPopupRemove();
            }
        });

        //もう一度チャレンジボタンセット
        Button retryBtn = (Button) view.findViewById(R.id.bad_end_popup_retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("BadPopupRetryBtn", "onClick");
                // Passes the id read in onCreate, so the host knows which character the retry is
                // for.
                mBadEndPopupListener.badEndPopupToRetry(mParamCharId);
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(this.getClass().getName(), "onAttach");

        try {
            // The cast doubles as a check: a host that does not implement the interface fails
            // attachment with a message that names the context.
            mBadEndPopupListener = (BadEndPopupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BadEndPopupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references means the fragment holds no reference to the detached activity.
        mListener = null;
        mBadEndPopupListener = null;
    }

    public interface BadEndPopupListener {
        void badEndPopupRemove();
        void badEndPopupToRetry(int charId);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
