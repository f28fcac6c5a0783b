/*
 * A popup fragment that shows a happy-ending message with a close button and a button to move to
 * the helped list. The factory stores the message in the arguments Bundle, onCreate copies it into
 * a field, and onCreateView sets it on the label and wires both buttons. Both clicks go to a
 * HappyEndPopupListener, which onAttach takes from the host context and onDetach clears. The host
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

public class HappyEndPopupFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    private String mParamMessage;

    private OnFragmentInteractionListener mListener;
    private HappyEndPopupListener mHappyEndPopupListener;


    /**
     * Replaces the listener taken from the context in onAttach. A later onAttach overwrites it
     * with the context again.
     */
    public void setmHappyEndPopupListener(HappyEndPopupListener happyEndPopupListener){
        this.mHappyEndPopupListener = happyEndPopupListener;
    }



    /**
     * Keeps the message in the arguments Bundle, so it is still there when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static HappyEndPopupFragment newInstance(String param1) {
        HappyEndPopupFragment fragment = new HappyEndPopupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public HappyEndPopupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the message is passed here. Unlike the bad-end popup, this fragment receives no
        // character id.
        if (getArguments() != null) {
            mParamMessage = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_happy_end_popup, container, false);

        //引数1のセット
        TextView labelMessage = (TextView) view.findViewById(R.id.happy_end_popup_label_message);
        // Without arguments mParamMessage is null and the label shows empty text.
        labelMessage.setText(mParamMessage);

        //ポップアップクローズボタンセット
        Button closeBtn = (Button) view.findViewById(R.id.happy_end_popup_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("HappyPopupCloseBtn", "onClick");
                // Clicks need mHappyEndPopupListener to be set. onDetach sets it to null.
                mHappyEndPopupListener.happyEndPopupRemove();
            }
        });

        //助けたさんリストへ遷移するボタンセット
        Button helpedListBtn = (Button) view.findViewById(R.id.happy_end_popup_helped_btn);
        helpedListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("HappyPopupHelpedBtn", "onClick");
                // Leaves the choice of what to show to the host, through its
                // happyEndPopupToHelpedList implementation.
                mHappyEndPopupListener.happyEndPopupToHelpedList();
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
            mHappyEndPopupListener = (HappyEndPopupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HappyEndPopupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the popup listener is cleared here. mListener is left as it is.
        mHappyEndPopupListener = null;
    }

    public interface HappyEndPopupListener {
        void happyEndPopupRemove();

        void happyEndPopupToHelpedList();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
