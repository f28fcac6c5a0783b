/*
 * Shows up to three reply choices for one message as tappable text and reports the first tap to a
 * listener. newInstance packs the message id and three answer strings into the arguments, onCreate
 * unpacks them, and onCreateView inflates the layout, fills or hides each text view and wires the
 * clicks. A tap passes the choice number 1 to 3 and the current message id to the listener, which
 * onAttach takes from the hosting context and onDetach clears. The comment setters and
 * messageIdSetting act on the inflated view or later taps, so the setters need onCreateView to
 * have run first.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TalkMainUserCommentFragment extends Fragment{
    /**
     * Bundle keys shared by newInstance and onCreate; a value survives only if both sides use the
     * same key.
     */
    private static final String ARG_PARAM_MESSAGEID = "paramMessageId";
    private static final String ARG_PARAM_ANSWER1 = "paramAnswer1";
    private static final String ARG_PARAM_ANSWER2 = "paramAnswer2";
    private static final String ARG_PARAM_ANSWER3 = "paramAnswer3";

    private int mParamMessageId;
    private String mParamAnswer1;
    private String mParamAnswer2;
    private String mParamAnswer3;

    /**
     * Assigned from the host in onAttach or through the setter, and set back to null in onDetach.
     */
    private UserCommentListListener mUserCommentListListener;
    private boolean isCommentTap;
    /**
     * Root of the inflated layout; null until onCreateView runs, and the comment setters look
     * their text views up in it.
     */
    View view;

    /**
     * onAttach assigns the listener from the context, so a listener set before attachment is
     * replaced by the host.
     */
    public void setmUserCommentListListener(UserCommentListListener mUserCommentListListener) {
        this.mUserCommentListListener = mUserCommentListListener;
    }

    /**
     * Values go into the arguments bundle so onCreate can read them back; a null answer is stored
     * as null and later hides its row.
     */
    public static TalkMainUserCommentFragment newInstance( int paramMessageId , String answer1,String answer2,String answer3) {
        TalkMainUserCommentFragment fragment = new TalkMainUserCommentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_MESSAGEID, paramMessageId);
        args.putString(ARG_PARAM_ANSWER1, answer1);
        args.putString(ARG_PARAM_ANSWER2, answer2);
        args.putString(ARG_PARAM_ANSWER3, answer3);
        fragment.setArguments(args);
        return fragment;
    }
    public TalkMainUserCommentFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays 0 and all answers stay null, so all three rows end up
        // hidden.
        if (getArguments() != null) {
            mParamMessageId = getArguments().getInt(ARG_PARAM_MESSAGEID);
            mParamAnswer1 = getArguments().getString(ARG_PARAM_ANSWER1);
            mParamAnswer2 = getArguments().getString(ARG_PARAM_ANSWER2);
            mParamAnswer3 = getArguments().getString(ARG_PARAM_ANSWER3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        Log.i(this.getClass().getName(),"onCreateView");

        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        view = inflater.inflate(R.layout.fragment_talk_main_user_comment, container, false);
        //コメントをタップしたフラグ(連続でタップできないように、一度イベントが発生したらコメントをTAPできないようにするフラグ)
        isCommentTap = false;
        // These must follow the inflate, since each setter finds its text view inside view.
        comment1setting(mParamAnswer1);
        comment2setting(mParamAnswer2);
        comment3setting(mParamAnswer3);

        //コメント1
        TextView textView1 = (TextView) view.findViewById(R.id.user_comment1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(this.getClass().getName(),"onClick");

                // The first tap on any of the three rows sets the shared flag, so later taps are
                // ignored until the view is recreated; tapping row 2 and then row 3 sends only
                // commentTap(2, id).
                if(!isCommentTap){
                    isCommentTap = true;
                    mUserCommentListListener.commentTap(1,mParamMessageId);
                }
            }
        });
        //コメント2
        TextView textView2 = (TextView) view.findViewById(R.id.user_comment2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(this.getClass().getName(), "onClick");
                if(!isCommentTap){
                    isCommentTap = true;
                    mUserCommentListListener.commentTap(2,mParamMessageId);
                }
            }
        });
        //コメント3
        TextView textView3 = (TextView) view.findViewById(R.id.user_comment3);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(this.getClass().getName(),"onClick");
                if(!isCommentTap){
                    isCommentTap = true;
                    mUserCommentListListener.commentTap(3,mParamMessageId);
                }
            }
        });

        return view;
    }
    /**
     * CommentId is 1, 2 or 3 for the tapped row; messageId is mParamMessageId at tap time, which
     * messageIdSetting may have changed.
     */
    public interface UserCommentListListener {
        public void commentTap(int CommentId,int messageId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(this.getClass().getName(),"onAttach");

        // The host must implement the interface; otherwise attaching fails with a
        // ClassCastException naming the context.
        try {
            mUserCommentListListener = (UserCommentListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UserCommentListListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(this.getClass().getName(),"onDetach");
        // Drops the reference to the host once the fragment leaves it.
        mUserCommentListListener= null;
    }

    /**
     * A null text hides the row with GONE so it takes no space; any non-null text, even empty,
     * shows the row with that text.
     */
    public void comment1setting(String text){
        TextView textView1 = (TextView) view.findViewById(R.id.user_comment1);
        if(text!=null){
            textView1.setVisibility(View.VISIBLE);
            textView1.setText(text);
        }else{
            textView1.setVisibility(View.GONE);
        }
    }
    public void comment2setting(String text){
        TextView textView2 = (TextView) view.findViewById(R.id.user_comment2);
        if(text!=null){
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(text);
        }else{
            textView2.setVisibility(View.GONE);
        }
    }

    public void comment3setting(String text){
        TextView textView3 = (TextView) view.findViewById(R.id.user_comment3);
        if(text!=null){
            textView3.setVisibility(View.VISIBLE);
            textView3.setText(text);
        }else{
            textView3.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the id sent with later taps without touching the texts or resetting the tap flag.
     */
    public void messageIdSetting(int messageId){
        this.mParamMessageId=messageId;
    }
}
