/*
 * A fragment for a screen of tappable rows: an external ad link, Twitter, Facebook and LINE
 * sharing, a settings view and the himatsubushi_image, plus four ad slots from the ImobileSdkAd
 * SDK. onCreateView inflates the layout, starts the four ad spots and shows each one in its own
 * container. onDestroyView stops those spots, so each start is paired with a stop for every view
 * created. Share, settings and image taps go to an EtcListener, which onAttach takes from the host
 * context and onDetach clears, so the host activity must implement it.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EtcFragment.EtcListener} interface.
 * Use the {@link EtcFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EtcFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private EtcListener mEtcListener;
    /**
     * Holds the layout inflated in onCreateView. The rows and ad containers below are looked up in
     * it.
     */
    View view;

    /**
     * Replaces the listener taken from the context in onAttach. A later onAttach overwrites it
     * with the context again.
     */
    public void setmEtcListener(EtcListener shareListener){
        this.mEtcListener = shareListener;
    }

    public static EtcFragment newInstance(String param1, String param2) {
        EtcFragment fragment = new EtcFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EtcFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(this.getClass().getName(), "onCreateView");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_etc, container, false);
        // The spots are started before their containers are looked up and shown below. adStop in
        // onDestroyView undoes this.
        adStart();

        LinearLayout adView = (LinearLayout) view.findViewById(R.id.etc_ad_view);
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("adView", "onClick");
                Uri uri = Uri.parse("http://link.example/etc-ad");
                // Opens the URI in whatever app handles ACTION_VIEW. startActivity throws
                // ActivityNotFoundException if no app handles it.
                Intent i1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i1);
            }
        });

        // Each share row delegates through a helper method to the matching EtcListener callback.
        LinearLayout twView = (LinearLayout) view.findViewById(R.id.etc_twitter_view);
        twView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("twView", "onClick");
                twitterSendBtnTouch();
            }
        });

        LinearLayout fbView = (LinearLayout) view.findViewById(R.id.etc_facebook_view);
        fbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("fbView", "onClick");
                facebookSendBtnTouch();
            }
        });

        LinearLayout lineView = (LinearLayout) view.findViewById(R.id.etc_line_view);
        lineView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("lineView", "onClick");
                lineSendBtnTouch();
            }
        });


        //settingView押下時のリスナ
        LinearLayout etc_setting_view = (LinearLayout) view.findViewById(R.id.etc_setting_view);
        etc_setting_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("settingView", "onClick");
                settingBtnTouch();
            }
        });

        //ひまつぶし画像押下時のリスナ
        ImageView himatsubushi_image = (ImageView) view.findViewById(R.id.himatsubushi_image);
        himatsubushi_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here "this" is the anonymous OnClickListener, so the log tag is that class's
                // name, not the fragment's.
                Log.i(this.getClass().getName(), "himatsubushi_image onClick");
                mEtcListener.etcHimatsubushi();
            }
        });

        RelativeLayout ad1 = (RelativeLayout) view.findViewById(R.id.etc_ad_1);
        // Uses the same four spot ids as adStart and adStop. Each ad is placed into its own
        // RelativeLayout container.
        ImobileSdkAd.showAd(getActivity(), "YOUR_SPOT_ID_1", ad1);

        RelativeLayout ad2 = (RelativeLayout) view.findViewById(R.id.etc_ad_2);
        ImobileSdkAd.showAd(getActivity(), "YOUR_SPOT_ID_2", ad2);

        RelativeLayout ad3 = (RelativeLayout) view.findViewById(R.id.etc_ad_3);
        ImobileSdkAd.showAd(getActivity(), "YOUR_SPOT_ID_3", ad3);

        RelativeLayout ad4 = (RelativeLayout) view.findViewById(R.id.etc_ad_4);
        ImobileSdkAd.showAd(getActivity(), "YOUR_SPOT_ID_4", ad4);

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
        Log.v(this.getClass().getName(), "onAttach");
        try {
            // The cast doubles as a check: a host that does not implement EtcListener fails
            // attachment with a message that names the context.
            mEtcListener = (EtcListener) context;
        } catch (
                ClassCastException e)

        {
            throw new ClassCastException(context.toString()
                    + " must implement EtcListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(this.getClass().getName(), "onDestroyView");
        // Stops the spots started in onCreateView. If the view is created again, onCreateView
        // starts them again.
        adStop();
    }

    /**
     * These ids also appear in adStop and in the showAd calls in onCreateView, so adding or
     * changing a slot means updating all three places.
     */
    public void adStart() {
        ImobileSdkAd.start("YOUR_SPOT_ID_1");
        ImobileSdkAd.start("YOUR_SPOT_ID_2");
        ImobileSdkAd.start("YOUR_SPOT_ID_3");
        ImobileSdkAd.start("YOUR_SPOT_ID_4");
    }

    public void adStop() {
        ImobileSdkAd.stop("YOUR_SPOT_ID_1");
        ImobileSdkAd.stop("YOUR_SPOT_ID_2");
        ImobileSdkAd.stop("YOUR_SPOT_ID_3");
        ImobileSdkAd.stop("YOUR_SPOT_ID_4");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(this.getClass().getName(), "onDetach");
        mListener = null;
        // After this, the helper methods below would call a null listener, so they rely on the
        // fragment being attached.
        mEtcListener = null;
    }

    /**
     * Each of these helpers only forwards to one EtcListener callback. They need mEtcListener to
     * be non-null.
     */
    public void twitterSendBtnTouch() {
        mEtcListener.etcTwitterSend();
    }

    public void facebookSendBtnTouch() {
        mEtcListener.etcFacebookSend();
    }

    public void lineSendBtnTouch() {
        mEtcListener.etcLineSend();
    }

    public void settingBtnTouch() {
        mEtcListener.etcSettingViewAdd();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callbacks the host implements for the three share rows, the himatsubushi_image tap and the
     * settings row.
     */
    public interface EtcListener {
        public void etcTwitterSend();
        public void etcFacebookSend();
        public void etcLineSend();
        public void etcHimatsubushi();
        public void etcSettingViewAdd();

    }
}
