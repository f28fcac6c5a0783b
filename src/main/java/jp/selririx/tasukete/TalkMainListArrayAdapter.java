/*
 * Renders a chat transcript of MessageListData into recycled talk_main_list_item views. Each of
 * the four message types (user answer, character message, received image, received sound) shows
 * its own layout and hides the other three, with child views cached in a MessageListViewHolder
 * stored as the view's tag. Character messages have a marked part replaced with the user name from
 * MainActivity, and image and sound rows build resource names from the character id and the
 * message content. The adapter-wide soundPlayId records which sound is playing, and
 * notifyDataSetChanged after each Play or Stop makes every visible sound row redraw its buttons
 * from it. Taps go to MainActivity, so the context must be that activity.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TalkMainListArrayAdapter extends ArrayAdapter<MessageListData> {

    private LayoutInflater inflater;
    /**
     * Id of the sound started by the last Play tap; it starts at 0 and goes back to -1 when
     * playback completes or Stop is tapped. It is shared by all rows, and any row whose sound
     * resolves to the same id draws the playing state.
     */
    private int  soundPlayId;

    public TalkMainListArrayAdapter(Context context, List<MessageListData> messages) {
        // The resource id 0 goes unused because getView inflates its own layout.
        super(context, 0, messages);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("ListArrayAdapter", "getView position = " + position);

        final MessageListViewHolder holder;
        // Inflate and resolve all children only once per view, then keep them on the tag for
        // reuse.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.talk_main_list_item, parent, false);

            holder = new MessageListViewHolder();

            holder.talkMainPersonLayout = (LinearLayout)convertView.findViewById(R.id.talk_main_person_layout);
            holder.talkMainPersonIconImage = (ImageView)convertView.findViewById(R.id.talk_main_person_icon_image);
            holder.talkMainPersonName = (TextView)convertView.findViewById(R.id.talk_main_person_name);
            holder.talkMainPersonComment = (TextView)convertView.findViewById(R.id.talk_main_person_comment);
            holder.talkMainPersonCommentTime = (TextView)convertView.findViewById(R.id.talk_main_person_comment_time);

            holder.answerLayout = (LinearLayout)convertView.findViewById(R.id.answer_layout);
            holder.talkMainUserKidoku = (TextView)convertView.findViewById(R.id.talk_main_user_kidoku_message);
            holder.talkMainUserCommentTime = (TextView)convertView.findViewById(R.id.talk_main_user_comment_time);
            holder.talkMainUserComment = (TextView)convertView.findViewById(R.id.talk_main_user_comment);

            holder.receiveImageLayout = (LinearLayout)convertView.findViewById(R.id.receive_image_layout);
            holder.receiveImageCharIcon = (ImageView)convertView.findViewById(R.id.receive_image_char_icon);
            holder.receiveImageCharName = (TextView)convertView.findViewById(R.id.receive_image_char_name);
            holder.receiveImageImage = (MyPorterShapeImageView)convertView.findViewById(R.id.receive_image_image);
            holder.receiveImageDate = (TextView)convertView.findViewById(R.id.receive_image_date);

            holder.receiveSoundLayout = (LinearLayout)convertView.findViewById(R.id.receive_sound_layout);
            holder.receiveSoundCharIcon = (ImageView)convertView.findViewById(R.id.receive_sound_char_icon);
            holder.receiveSoundCharName = (TextView)convertView.findViewById(R.id.receive_sound_char_name);

            holder.receiveSoundDate = (TextView)convertView.findViewById(R.id.receive_sound_date);
            holder.receiveSoundStop = (ImageButton)convertView.findViewById(R.id.receive_sound_stop);
            holder.receiveSoundPlay = (ImageButton)convertView.findViewById(R.id.receive_sound_play);

            holder.soundPlayId = -1;

            convertView.setTag(holder);

        } else {
            holder = (MessageListViewHolder)convertView.getTag();
        }

        // The item is read after the holder is ready; every branch below sets all four layouts'
        // visibility, so a recycled view never keeps the previous row's layout.
        final MessageListData message = getItem(position);

        if (message.history.message_type == MessageType.Answer) { // ユーザーコメント
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.receiveImageLayout.setVisibility(View.GONE);
            holder.talkMainPersonLayout.setVisibility(View.GONE);
            holder.receiveSoundLayout.setVisibility(View.GONE);

            // The 既読 mark shows only once the user's message has been read; INVISIBLE keeps its
            // space so the bubble does not shift.
            if(! message.history.isUnread) {
                holder.talkMainUserKidoku.setText("既読");
                holder.talkMainUserKidoku.setVisibility(View.VISIBLE);
            } else {
                holder.talkMainUserKidoku.setVisibility(View.INVISIBLE);
            }

            // Times are stored as yyyy-MM-dd HH:mm:ss and shown as hours and minutes only; for
            // example, a stored time ending in 09:05:30 shows as 09:05.
            String dateString = formatDateHHmm(message.history.message_time);
            holder.talkMainUserCommentTime.setText(dateString);
            holder.talkMainUserComment.setText(message.history.content);

        } else if (message.history.message_type == MessageType.Message) { //メッセージ
            // Character message: icon, name, text and time of the sending character.
            holder.answerLayout.setVisibility(View.GONE);
            holder.receiveImageLayout.setVisibility(View.GONE);
            holder.talkMainPersonLayout.setVisibility(View.VISIBLE);
            holder.receiveSoundLayout.setVisibility(View.GONE);

            holder.talkMainPersonIconImage.setImageResource(message.characterIconImageResourceId);

            // The character id goes on the icon's tag and is read back at tap time, so the tap
            // opens the profile of the row this recycled view shows now.
            holder.talkMainPersonIconImage.setTag(Integer.valueOf(message.history.char_id));
            holder.talkMainPersonIconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iconTap((int)holder.talkMainPersonIconImage.getTag());
                }
            });

            holder.talkMainPersonName.setText(message.characterName);

            // The user name is read from MainActivity on every bind, so a changed name appears the
            // next time a row is rebound.
            MainActivity mainActivity = (MainActivity) getContext();
            String userName = mainActivity.userNameRead();
            // メッセージの【】部分を自分の名前とする
            String messageNew = HelpMeUtil.replaceUserNameMessage(message.history.content, userName);

            holder.talkMainPersonComment.setText(messageNew);
            String dateString = formatDateHHmm(message.history.message_time);
            holder.talkMainPersonCommentTime.setText(dateString);

        } else if (message.history.message_type == MessageType.Image) {
            // Received image: character header plus an image found by its generated resource name;
            // tapping the image opens a zoom fragment.
            holder.answerLayout.setVisibility(View.GONE);
            holder.receiveImageLayout.setVisibility(View.VISIBLE);
            holder.talkMainPersonLayout.setVisibility(View.GONE);
            holder.receiveSoundLayout.setVisibility(View.GONE);

            holder.receiveImageCharIcon.setImageResource(message.characterIconImageResourceId);

            holder.receiveImageCharIcon.setTag(Integer.valueOf(message.history.char_id));
            holder.receiveImageCharIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iconTap((int)holder.receiveImageCharIcon.getTag());
                }
            });

            holder.receiveImageCharName.setText(message.characterName);
            // The name is f_, then the char id zero-padded to four digits, then an underscore and
            // the content; for example, char 7 with content img01 gives f_0007_img01.
            String imageFileName = String.format("f_%04d_%s", message.history.char_id, message.history.content);

            // If the lookup throws, id stays 0, and both the image view and its tag receive 0.
            int id = 0;
            try {
                id = HelpMeUtil.loadBitmapResourceToId(imageFileName, getContext());
            } catch (IOException e) {
                e.printStackTrace();
            }

            holder.receiveImageImage.setImageResource(id);
            // The resolved id is kept on the tag so that a zoom tap opens the image this view
            // currently shows.
            holder.receiveImageImage.setTag(Integer.valueOf(id));

            holder.receiveImageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(this.getClass().getName(), "onClick ImageImage");

                    // [アイテム画像Zoom表示]
                    MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.imageZoomFragmentAdd((int)holder.receiveImageImage.getTag());
                }
            });

            String dateString = formatDateHHmm(message.history.message_time);
            holder.receiveImageDate.setText(dateString);

        } else if (message.history.message_type == MessageType.Sound) {
            // Received sound: header, date, and Play/Stop buttons whose images depend on
            // soundPlayId.
            holder.answerLayout.setVisibility(View.GONE);
            holder.receiveImageLayout.setVisibility(View.GONE);
            holder.talkMainPersonLayout.setVisibility(View.GONE);
            holder.receiveSoundLayout.setVisibility(View.VISIBLE);

            holder.receiveSoundCharIcon.setImageResource(message.characterIconImageResourceId);

            holder.receiveSoundCharIcon.setTag(Integer.valueOf(message.history.char_id));
            holder.receiveSoundCharIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iconTap((int)holder.receiveSoundCharIcon.getTag());
                }
            });
            holder.receiveSoundCharName.setText(message.characterName);

            String dateString = formatDateHHmm(message.history.message_time);
            holder.receiveSoundDate.setText(dateString);

            // Built the same way as image names. It is stored on the Play button's tag and
            // resolved to a sound id both during binding and on every Play tap.
            String soundFileName = String.format("f_%04d_%s", message.history.char_id, message.history.content);
            Log.i(getClass().getName(),"sounfFileName = " + soundFileName);

            holder.receiveSoundPlay.setTag(soundFileName);

            MainActivity mainActivity = (MainActivity) getContext();
            try {
                int sId = HelpMeUtil.loadSoundResourceToId((String) holder.receiveSoundPlay.getTag(), mainActivity);
                Log.i(getClass().getName(),"sId = " + sId + " : soundPlayId = " + soundPlayId);
                // The playing row shows Play on and Stop off, and every other sound row shows the
                // reverse. For example, after a tap sets soundPlayId to 12, a row resolving to 12
                // draws play_on/stop_off and the others draw play_off/stop_on.
                if (soundPlayId == sId) {
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_play_on", getContext());
                        holder.receiveSoundPlay.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_stop_off", getContext());
                        holder.receiveSoundStop.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_play_off", getContext());
                        holder.receiveSoundPlay.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_stop_on", getContext());
                        holder.receiveSoundStop.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // If the sound id cannot be resolved, neither button image is changed here.
                e.printStackTrace();
            }

            // Play stores the resolved id in soundPlayId before starting playback, so that the
            // following rebind marks this row as playing.
            holder.receiveSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(this.getClass().getName(), "onClick Play");

                    // [ボイス再生]
                    MainActivity mainActivity = (MainActivity) getContext();
                    int sId;
                    try {
                        sId = HelpMeUtil.loadSoundResourceToId((String) holder.receiveSoundPlay.getTag(), mainActivity);
                        soundPlayId = sId;
                        Log.i(getClass().getName(), "sId = " + sId);
                        // The completion listener clears soundPlayId and sets this holder's
                        // buttons back to play off and stop on once playback ends.
                        mainActivity.soundPlayWithComp(sId, new MainActivity.OnSoundCompletionListener() {
                            @Override
                            public void onCompletion() {
                                soundPlayId = -1;
                                // 再生ボタン inactive　
                                try {
                                    int id = HelpMeUtil.loadBitmapResourceToId("button_sound_play_off", getContext());
                                    holder.receiveSoundPlay.setImageResource(id);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // 停止ボタン active　
                                try {
                                    int id = HelpMeUtil.loadBitmapResourceToId("button_sound_stop_on", getContext());
                                    holder.receiveSoundStop.setImageResource(id);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // 再生ボタン active　
                        try {
                            int id = HelpMeUtil.loadBitmapResourceToId("button_sound_play_on", getContext());
                            holder.receiveSoundPlay.setImageResource(id);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 停止ボタン inactive　
                        try {
                            int id = HelpMeUtil.loadBitmapResourceToId("button_sound_stop_off", getContext());
                            holder.receiveSoundStop.setImageResource(id);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 止まった他の行のボタンも戻す
                        notifyDataSetChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Stop calls MainActivity.soundStop without a sound id, then clears soundPlayId and
            // redraws this row's buttons as idle.
            holder.receiveSoundStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(this.getClass().getName(),"onClick Stop");
                    // [ボイス停止]
                    MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.soundStop();
                    soundPlayId = -1;
                    // 再生ボタン inactive　
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_play_off", getContext());
                        holder.receiveSoundPlay.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 停止ボタン active　
                    try {
                        int id = HelpMeUtil.loadBitmapResourceToId("button_sound_stop_on", getContext());
                        holder.receiveSoundStop.setImageResource(id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 再生中だった他の行のボタンも戻す
                    notifyDataSetChanged();

                }
            });

        }

        return convertView;
    }

    /**
     * Parses the stored yyyy-MM-dd HH:mm:ss text and formats it again as HH:mm, using new
     * formatters on each call with the default time zone for both steps.
     */
    private String formatDateHHmm(String dateString) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // String→Dateへ変更します。
            date = new Date(df.parse(dateString).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat dfconvert = new SimpleDateFormat("HH:mm");
        return dfconvert.format(date);
    }

    /**
     * Opens MainActivity's simple profile popup for the given character id; the icon tap listeners
     * of all three character layouts call it.
     */
    public void iconTap(int cha_id) {

        Log.i(getClass().getName(),"iconTap");
        MainActivity mainActivity = (MainActivity) getContext();
        // [キャラクタープロフィールPopup追加]
        mainActivity.characterSimpleProfilePopFragmentAdd(cha_id);

    }

    /**
     * Returning false for every position makes no row selectable or clickable as a list item, so
     * only the child views' own listeners respond to taps.
     */
    @Override
	public boolean isEnabled(int position) {
		return false;
    }

}
