package jp.selririx.tasukete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class TalkListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View view;
    ListView listView;
    List<TalkListData> list;
    TalkListAdapter talkListAdapter;
    private OnFragmentInteractionListener mListener;
    private TalkListListener mTalkListListener;

    public void setmTalkListListener(TalkListListener mTalkListListener) {
        this.mTalkListListener = mTalkListListener;
    }

    //指定キャラとの会話画面へ移動してもらう
    public interface TalkListListener {
        void talklistToTalkMainView(int char_id);
        void createAppearCharacterElapsedFromTalkList();
        void tabBadgeUpdateFromTalkList(int unreadCharacterCnt);
    }

    public static TalkListFragment newInstance(String param1, String param2) {
        TalkListFragment fragment = new TalkListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TalkListFragment() {
        Log.i("TalkListFragment", "コンストラクタ");
    }

    public TalkListListener mTalkListenerGet() {
        return mTalkListListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(this.getClass().getName(), "onCreateView --start--");
        //　Viewの取り出し
        view = inflater.inflate(R.layout.fragment_talk_list, container, false);
        //アド
        adStart();
        //キャラクターの出現予定時刻をDBに書き込む
        appearTime();
        //新規メッセージの追加
        updateData();

        Log.v(this.getClass().getName(), "onCreateView --end--");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(this.getClass().getName(), "onStart -start-");
        Log.v(this.getClass().getName(), "onStart -end-");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(this.getClass().getName(), "onStop-start-");
        Log.v(this.getClass().getName(), "onStop--end--");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(this.getClass().getName(), "onDestroyView -start-");
        //アド
        adStop();
        Log.v(this.getClass().getName(), "onDestroyView --end--");
    }

    public void adStart() {
        Log.v(this.getClass().getName(), "adStart -start-");
        ImobileSdkAd.start("YOUR_SPOT_ID");
        Log.v(this.getClass().getName(), "adStart --end--");
    }

    public void adStop() {
        Log.v(this.getClass().getName(), "adStop -start-");
        ImobileSdkAd.stop("YOUR_SPOT_ID");
        Log.v(this.getClass().getName(), "adStop --end--");
    }

    /**
     * 表示の更新
     */
    public void updateData() {
        Log.v(this.getClass().getName(), "talkList_updateData-Start-");
        if (mTalkListListener == null) {
            Log.v(this.getClass().getName(), "mTalkListListener == null");
        } else {
            //出現予定経過時間を生成
            createAppearCharacterElapsed();
            //次のメッセージをDBのメッセージに追加、さらに各キャラの未読・最新メッセージを更新
            updateNextMessage();
            //タブのバッジを更新
            tabBadgeUpdate();
            //対象のキャラクター情報を取得
            ArrayList<TalkCharacterListData> talkCharacterListData = talkListDataCreate();
            //ListDataを生成する
            listReloadData(talkCharacterListData);
            Log.v(this.getClass().getName(), "updateData--End--");
        }

    }

    /**
     * タブのバッジの数を更新する
     */
    public void tabBadgeUpdate() {
        Log.v(this.getClass().getName(), "tabBadgeUpdate-Start-");
        //未読キャラの数を取得
        int unReadCharacterCnt = unReadTalkCharacterCount();
        //メインクラスに未読キャラクターの数を渡す
        mTalkListListener.tabBadgeUpdateFromTalkList(unReadCharacterCnt);
        Log.v(this.getClass().getName(), "tabBadgeUpdate--End--");
    }
    /**
     * 未読のある会話キャラクターの数を取得する
     */
    public int unReadTalkCharacterCount() {
        Log.v(this.getClass().getName(), "unReadTalkCharacterCount-Start-");
        int cnt = 0;
        //　データベースからデータを読み取る
        MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase db;
        Cursor cTalkCharacter = null;
        db = hlpr.getWritableDatabase();
        boolean isEof;
        int sex = UserSexRead();
        String whereString = "unread_flag =  1  AND sex = " + sex;
        String sql = "SELECT * "
                + " FROM talk_character WHERE " + whereString;
        cTalkCharacter = db.rawQuery(sql, null);
        isEof = cTalkCharacter.moveToFirst();
        if (isEof) {
            cnt = cTalkCharacter.getCount();
        }
        //後片付け
        cTalkCharacter.close();
        db.close();
        hlpr.close();
        Log.v(this.getClass().getName(), "unReadTalkCharacterCount--End--");
        return cnt;
    }

    /*
    * talkListViewに表示するデータの配列を取得する
    *
    *  */
    private void listReloadData(ArrayList<TalkCharacterListData> talkCharacterListData) {
        Log.i(this.getClass().getName(), "listReloadData");
        String userName = UserNameRead();
        if(list == null) {
            //listをインスタンス生成する
            list = new ArrayList<TalkListData>();
        } else {
            //listからすべてを消す
            list.clear();
        }

        int talkCharaCount= 0;
        //構造体にデータを入れていく
        for (int i = 0; i < talkCharacterListData.size(); i++) {
            TalkCharacterListData talkCharaListData = talkCharacterListData.get(i);
            if(talkCharaListData.type == TalkListType.TalkChar) {
                //メニュー１用の処理をする
                //アイコン画像
                String setImageName = String.format("icon_%04d", talkCharaListData.CHAR_ID);
                Bitmap talkPersonIconImage = null;
                try {
                    talkPersonIconImage = HelpMeUtil.loadBitmapResource(setImageName, getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //名前
                String talkName = talkCharaListData.NAME;
                //最終メッセージ
                String talkRecent = talkCharaListData.LAST_MESSAGE;
                String userMessage = HelpMeUtil.replaceUserNameMessage(talkRecent, userName);
                //最終メッセージ時刻
                String tlkRecentTime = HelpMeUtil.recentFormatDate(talkCharaListData.LAST_MESSAGE_TIME);
                //メニュー状態
                int talkState;
                if(talkCharaListData.HELP_FLAG == 1 && talkCharaListData.ENDING_ID != null) {
                    //エンディングを迎えている
                    talkState = TalkState.HELPED;
                } else if(talkCharaListData.UNREAD_FLAG == 1) {
                    //未読あり
                    talkState = TalkState.UNREAD;
                } else {
                    //未読なし
                    talkState = TalkState.NORMAL;
                }
                //リストに追加する
                //自身のデータを一通り追加する
                talkCharaCount++;
                list.add(new TalkListData(TalkListType.TalkChar, talkCharaListData.CHAR_ID, talkPersonIconImage, talkName, userMessage, tlkRecentTime, talkState, false, false, talkCharaListData.ENDING_ID));
            } else if (talkCharaListData.type == TalkListType.ReviewSNSChar) {
                //メニュー２用の処理
                //アイコン画像
                String setImageName = "icon_review_char";
                Bitmap talkPersonIconImage = null;
                try {
                    talkPersonIconImage = HelpMeUtil.loadBitmapResource(setImageName, getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //名前
                String talkName = "";
                //最終メッセージ
                String talkRecent = "？？？";
                //最終メッセージ時刻
                String talkRecentTime = "";
                //メニュー状態
                int talkState = TalkState.NORMAL;
                //リストに追加する
                list.add(new TalkListData(TalkListType.ReviewSNSChar, talkCharaListData.CHAR_ID, talkPersonIconImage, talkName, talkRecent, talkRecentTime, talkState, false, false, null));
            }
        }

        //インタースティシャル広告を上位5件以内のランダムな位置に挿入する
        Random rnd = new Random();
        int rndMax = 5;
        int listSize = list.size();
        if(5 > listSize) {
            rndMax = listSize;
        }
        int adIdxRandom = rndMax > 0 ? rnd.nextInt(rndMax) : 0;
        list.add(adIdxRandom, new TalkListData(TalkListType.TalkChar, 0, null, null, null, null, 0, true, false, null));

        //会話キャラが6人以上なら実広告を出す
        boolean realAdAppear = false;
        if(talkCharaCount >= 6) {
            realAdAppear = true;
        }
        if(realAdAppear) {
            //最後に真広告を挿入する
            list.add(new TalkListData(TalkListType.TalkChar, 0, null, null, null, null, 0, false ,true, null));
        }

        listView = (ListView)view.findViewById(R.id.talk_list_view);
        //アダプターの設定
        talkListAdapter = new TalkListAdapter(
                getActivity(), list);
        listView.setAdapter(talkListAdapter);

        //ステータスバーの更新
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.notificationUpdate();

        //listのタップ
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // タップされた行のデータをアダプタから取得する
                Log.i("onItemClick", "position = " + position);
                TalkListData talkListData = (TalkListData) parent.getAdapter().getItem(position);
                Log.i("onItemClick", "data.char_id = " + talkListData.charId + ":name = " + talkListData.talkName);
                //シェア画面へ遷移
                if(talkListData.talkListType == TalkListType.ReviewSNSChar) {
                    MainActivity mainActivity = (MainActivity)getActivity();
                    mainActivity.sharePopupFragmentAdd();
                } else if (talkListData.interAd == true) {
                    //インタースティシャル広告を挟む
                    //nendインタースティシャル広告の実装
                    MainActivity mainActivity = (MainActivity)getActivity();
                    mainActivity.nendInterView();
                } else if (talkListData.talkAd == false) {
                    //アドストップ
                    adStop();
                    //メインクラスの会話画面呼び出しメソッドに遷移する
                    mTalkListListener.talklistToTalkMainView(talkListData.charId);
                }
            }
        });
    }

    private ArrayList<TalkCharacterListData> talkListDataCreate() {
        Log.v(this.getClass().getName(), "talkListDataCreate --start--");
        ArrayList<TalkCharacterListData> talkListData = new ArrayList<TalkCharacterListData>();
        //ユーザの性別を取得する
        int sex = UserSexRead();

        //　データベースからデータを読み取る
        MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase db;
        Cursor cTalkCharacter = null;
        Cursor cEnding = null;
        Cursor cReviewCharacter = null;
        Cursor cSNSCharacter = null;
        db = hlpr.getWritableDatabase();
        boolean isEof;
        //talk_characterから情報を読み取る
        String whereString = "sex =  " + sex + " ORDER BY " + " Datetime(" + "last_message_time" + ") DESC , " + "char_id" + " DESC";
        String sql = "SELECT * "
                + " FROM talk_character WHERE " + whereString;
        cTalkCharacter = db.rawQuery(sql, null);
        isEof = cTalkCharacter.moveToFirst();
        while(isEof) {
            //キャラクター個別のデータを生成
            TalkCharacterListData talkCharacterListData = new TalkCharacterListData();
            talkCharacterListData.type = TalkListType.TalkChar;
            talkCharacterListData.CHAR_ID = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("char_id"));
            talkCharacterListData.CLEAR_FLAG = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("clear_flag"));
            if (cTalkCharacter.isNull(cTalkCharacter.getColumnIndex("ending_id"))) {
                talkCharacterListData.ENDING_ID = null;
            } else {
                talkCharacterListData.ENDING_ID = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("ending_id"));
            }
            talkCharacterListData.FAVORITE_POINT = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("favorite_point"));
            talkCharacterListData.FAVORITE_RATE = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("favorite_rate"));
            talkCharacterListData.HELP_FLAG = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("help_flag"));
            talkCharacterListData.HELP_TIME = cTalkCharacter.getString(cTalkCharacter.getColumnIndex("help_time"));
            talkCharacterListData.HIGHEST_FAVORITE_POINT = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("highest_favorite_point"));
            talkCharacterListData.HIGHEST_FAVORITE_RATE = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("highest_favorite_rate"));
            talkCharacterListData.LAST_MESSAGE = cTalkCharacter.getString(cTalkCharacter.getColumnIndex("last_message"));
            talkCharacterListData.LAST_MESSAGE_ID = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("last_message_id"));
            talkCharacterListData.LAST_MESSAGE_TIME = cTalkCharacter.getString(cTalkCharacter.getColumnIndex("last_message_time"));
            talkCharacterListData.NAME = cTalkCharacter.getString(cTalkCharacter.getColumnIndex("name"));
            talkCharacterListData.NEXT_MESSAGE_ID = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("next_message_id"));
            talkCharacterListData.NEXT_MESSAGE_TIME = cTalkCharacter.getString(cTalkCharacter.getColumnIndex("next_message_time"));
            talkCharacterListData.SEX = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("sex"));
            talkCharacterListData.UNREAD_FLAG = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("unread_flag"));
            talkCharacterListData.ENDING = null;

            //リストに格納
            talkListData.add(talkCharacterListData);

            isEof = cTalkCharacter.moveToNext();
        }
        cTalkCharacter.close();
        //付属のendingテーブルから情報を読み取る
        for (int i = 0; i < talkListData.size(); i++) {
            TalkCharacterListData talkCharacterListData = talkListData.get(i);
            if (talkCharacterListData.ENDING_ID != null) {
                //エンディングが流れ済みの場合DBから追加で読み取る
                whereString = "ending_id" + " =  " + talkCharacterListData.ENDING_ID + " AND " + "char_id" + " = " + talkCharacterListData.CHAR_ID;
                sql = "SELECT * "
                        + " FROM ending WHERE " + whereString;
                cEnding = db.rawQuery(sql, null);
                isEof = cEnding.moveToFirst();
                if(isEof) {
                    Ending ending = new Ending();
                    ending.CHAR_ID = cEnding.getInt(cEnding.getColumnIndex("char_id"));
                    ending.ENDING_ID = cEnding.getInt(cEnding.getColumnIndex("ending_id"));
                    ending.MESSAGE = cEnding.getString(cEnding.getColumnIndex("message"));
                    ending.HAPPY_FLAG = cEnding.getInt(cEnding.getColumnIndex("happy_flag"));
                    //構造体につけくわえる
                    talkCharacterListData.ENDING = ending;
                }
                cEnding.close();
            }
        }
        //レビュー依頼用キャラクターを追加する
        //キャラクターテーブルからデータを取得
        String whereString3 = "appear_type = 1  AND " + "target_sex" + " = " + sex
                + " AND " + "appear_flag" + " = 0 ";
        String sql3 = "SELECT * "
                + " FROM character WHERE " + whereString3;
        cReviewCharacter = db.rawQuery(sql3, null);
        isEof = cReviewCharacter.moveToFirst();
        while(isEof) {
            //キャラクター個別のデータを生成
            TalkCharacterListData talkCharacterListData = new TalkCharacterListData();
            talkCharacterListData.type = TalkListType.ReviewSNSChar;
            talkCharacterListData.CHAR_ID = cReviewCharacter.getInt(cReviewCharacter.getColumnIndex("char_id"));
            talkCharacterListData.NAME = cReviewCharacter.getString(cReviewCharacter.getColumnIndex("name"));
            //リストに格納
            talkListData.add(talkCharacterListData);
            isEof = cReviewCharacter.moveToNext();
        }
        //クローズ
        cReviewCharacter.close();

        //SNS依頼用キャラクターを追加する
        String whereString4 = "appear_type" + " = 2  AND " + "target_sex" + " = " + sex
                + " AND " + "appear_flag" + " = 0 ";
        String sql4 = "SELECT * "
                + " FROM character WHERE " + whereString4;
        cSNSCharacter = db.rawQuery(sql4, null);
        isEof = cSNSCharacter.moveToFirst();
        while(isEof) {
            //キャラクター個別のデータを生成
            TalkCharacterListData talkCharacterListData = new TalkCharacterListData();
            talkCharacterListData.type = TalkListType.ReviewSNSChar;
            talkCharacterListData.CHAR_ID = cSNSCharacter.getInt(cSNSCharacter.getColumnIndex("char_id"));
            talkCharacterListData.NAME = cSNSCharacter.getString(cSNSCharacter.getColumnIndex("name"));
            //リストに格納
            talkListData.add(talkCharacterListData);
            isEof = cSNSCharacter.moveToNext();
        }
        //クローズ
        cSNSCharacter.close();

        //後片付け
        db.close();
        hlpr.close();
        Log.v(this.getClass().getName(), "talkListDataCreate --end--");
        return talkListData;
    }

    /**
     * 出現予定経過時間の生成をメインクラスに依頼する
     */
    private void createAppearCharacterElapsed(){
        Log.v(this.getClass().getName(), "createAppearCharacterElapsed --start--");
        mTalkListListener.createAppearCharacterElapsedFromTalkList();
        Log.v(this.getClass().getName(), "createAppearCharacterElapsed --end--");
    }

    /*
    *次のメッセージとその時刻を更新する
    */
    void updateNextMessage() {
        Log.i(this.getClass().getName(), "updateNextMessage --Start--");
        String timeString = DateStringNow();
        Log.i("TalkListFragment", "現在の日付 =" + timeString);
        MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase db = hlpr.getWritableDatabase();
        Cursor cTalkCharacter = null;
        boolean isEof;
        //次のメッセージ時刻を過ぎた会話キャラクターを読み取り
        String whereString = "Datetime(" + "next_message_time" + ") <=  Datetime('" + timeString + "')";
        String sql = "SELECT * "
                + " FROM talk_character WHERE " + whereString;
        cTalkCharacter = db.rawQuery(sql, null);
        isEof = cTalkCharacter.moveToFirst();
        while(isEof) {
            Log.i(this.getClass().getName(), "updateNextMessage-メッセージ追加キャラ : " + cTalkCharacter.getString(cTalkCharacter.getColumnIndex("name")));
            //対象のデータの生成
            Cursor cMessage = null;
            int char_id = cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("char_id"));
            //メッセージテーブルから次のメッセージを取得する
            whereString = "message_id" + " = " + cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("next_message_id")) + " AND " + "char_id" + " = " + char_id;

            sql = "SELECT * " + " FROM message WHERE " + whereString;
            cMessage = db.rawQuery(sql, null);
            boolean messageLoadFlag = cMessage.moveToFirst();
            //各キャラクターの最終メッセージ、最終メッセージ時刻を次のメッセージに, 次のメッセージとその時刻を空にし, 未読有りに変更する
            ContentValues contentValuesTalkCharacter = new ContentValues();
            if(messageLoadFlag) {
                //次に送信するメッセージがあった場合
                contentValuesTalkCharacter.put("last_message_id", cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("next_message_id")));
                //LAST_MESSAGEに画像あり・音声ありのデータが入るようにするよ
                if (cMessage.isNull(cMessage.getColumnIndex("image")) == false) {
                    contentValuesTalkCharacter.put("last_message", "画像を送信しました");
                }
                if (cMessage.isNull(cMessage.getColumnIndex("sound")) == false) {
                    contentValuesTalkCharacter.put("last_message", "音声を送信しました");
                }
                if (cMessage.isNull(cMessage.getColumnIndex("message")) == false) {
                    contentValuesTalkCharacter.put("last_message", cMessage.getString(cMessage.getColumnIndex("message")));
                }
                contentValuesTalkCharacter.put("last_message_time", cTalkCharacter.getString(cTalkCharacter.getColumnIndex("next_message_time")));
                contentValuesTalkCharacter.put("unread_flag", 1);
                contentValuesTalkCharacter.putNull("next_message_id");
                contentValuesTalkCharacter.putNull("next_message_time");
                //ヒストリーテーブルにデータを追加
                int user_sex = UserSexRead();
                if (cMessage.isNull(cMessage.getColumnIndex("message")) == false) {
                    //テキスト情報ありの場合
                    History.historySave(getActivity(), char_id, user_sex, timeString, MessageType.Message, cMessage.getString(cMessage.getColumnIndex("message")));
                }
                if (cMessage.isNull(cMessage.getColumnIndex("image")) == false) {
                    //画像があった場合
                    History.historySave(getActivity(), char_id, user_sex, timeString, MessageType.Image, cMessage.getString(cMessage.getColumnIndex("image")));
                }
                if (cMessage.isNull(cMessage.getColumnIndex("sound")) == false) {
                    //音声があった場合
                    History.historySave(getActivity(), char_id, user_sex, timeString, MessageType.Sound, cMessage.getString(cMessage.getColumnIndex("sound")));
                }
                //各キャラクターのテーブル更新(次のメッセージがなければ更新する値もない)
                int res = db.update("talk_character", contentValuesTalkCharacter,
                        "char_id" + " = " + cTalkCharacter.getInt(cTalkCharacter.getColumnIndex("char_id")), null);
                if (res < 0) {
                    Log.d("talkChara", "error = " + res);
                }
            }
            cMessage.close();
            isEof =cTalkCharacter.moveToNext();
        }
        //後片付け
        cTalkCharacter.close();
        db.close();
        Log.i(this.getClass().getName(), "updateNextMessage ---End---");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //メニューを呼び出す時はこれが必要
        setHasOptionsMenu(true);
    }

    /*
    *キャラクターの出現予定時間をDBに書き込む
    */
    void appearTime() {
        Log.v(this.getClass().getName(), "appearTime-start-");
        String timeString = DateStringNow();
        Log.i(this.getClass().getName(), "timeString = " + timeString);
        //キャラクターテーブルからappear_time == null / appear_type == 0のレコードを拾って経過時間を取得
        //現在の時間と経過時間を加算して格納
        //ユーザ情報の性別を取得する
        int sex = UserSexRead();
        //DBからデータを読み取る
        MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase db = hlpr.getWritableDatabase();
        String sql = "SELECT character.appear_elapsed,character.appear_time,character.appear_type,character.target_sex,character.char_id,character.name FROM "
                + "character" + " WHERE appear_type = 0 AND appear_time is null AND target_sex = " + sex;
        Cursor c = db.rawQuery(sql, null);
        boolean isEof = c.moveToFirst();
        Log.i(this.getClass().getName(), "出現予定キャラ数は " + c.getCount());
        while (isEof) {
            Log.i("check", "appear_elapsed = " + c.getInt(c.getColumnIndex("appear_elapsed")) + ",char_id = " + c.getInt(c.getColumnIndex("char_id")) + ",name = " + c.getString(c.getColumnIndex("name")) + ",appear_type = " + c.getInt(c.getColumnIndex("appear_type")) + ",appear_time = " + c.getString(c.getColumnIndex("appear_time")) + ",target_sex = " + c.getInt(c.getColumnIndex("target_sex")));
            //経過した時間を取得
            int interval = c.getInt(c.getColumnIndex("appear_elapsed"));
            //現在時刻に経過時間を加算して出現時刻を計算
            Calendar cal2 = Calendar.getInstance();
            Date aDate2 = new Date(System.currentTimeMillis());
            cal2.setTime(aDate2);
            cal2.add(Calendar.SECOND, interval);
            //出現時刻の文字列に変換
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String appearTimeString = df.format(cal2.getTime());
            Log.i(this.getClass().getName(), "interval =" + interval + " : appearTimeString = " + appearTimeString);

            //DBに出現時刻を反映させる
            //characterテーブルの更新
            ContentValues contentValues = new ContentValues();
            contentValues.put("appear_time", appearTimeString);
            //キャラクターIDで特定
            String whereString = "char_id = " + c.getInt(c.getColumnIndex("char_id"));
            //読み込んだDBで更新を実行
            db.update("character", contentValues, whereString, null);
            //次もあるなら次の行へ
            isEof = c.moveToNext();
        }
        //後片付け
        c.close();
        db.close();
        Log.v(this.getClass().getName(), "appearTime--end--");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(this.getClass().getName(), "onResume-start-");
        Log.v(this.getClass().getName(), "onResume--end--");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(this.getClass().getName(), "onPause-start-");
        Log.v(this.getClass().getName(), "onPause--end--");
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
            mTalkListListener = (TalkListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TalkListListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //アダプターを初期にして データを消す
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (talkListAdapter != null) {
            talkListAdapter.clear();
            talkListAdapter = null;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        mTalkListListener = null;
        mListener = null;
    }

    /**
     * 日付を取得する
     */
    public String DateStringNow() {
        Log.i(this.getClass().getName(), "DateStringNow--Start--");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String timeString = df.format(date);
        Log.i(this.getClass().getName(), "DateStringNow--End----");
        return timeString;
    }
    /**
     * ユーザの性別を取得する
     */
    public int UserSexRead() {
        Log.i(this.getClass().getName(), "UserSexRead--Start--");
        //MainActivityから性別を取得する
        MainActivity mainActivity = (MainActivity)getActivity();
        int userSex = mainActivity.maleOrFemaleRead();
        Log.i(this.getClass().getName(), "UserSexRead--Start--");
        return userSex;
    }
    /**
     * ユーザ名を取得する
     */
    public String UserNameRead() {
        String userName = null;
        Log.i(this.getClass().getName(), "UserNameRead--Start--");
        MainActivity mainActivity = (MainActivity)getActivity();
        userName = mainActivity.userNameRead();
        Log.i(this.getClass().getName(), "UserNameRead--End----");
        return userName;
    }

}
