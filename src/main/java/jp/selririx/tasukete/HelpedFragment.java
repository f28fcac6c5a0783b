/*
 * Shows the characters the user has helped, plus hidden characters not yet unlocked, under a
 * profile header, with banner ads, and passes taps to a host listener. onAttach takes the host
 * Context as the HelpedListListener. onCreateView starts the ad spot, then listLoad reads two
 * SQLite queries into helpedLists, builds the adapter rows, replaces the ad footer and finally
 * calls helpedListAdShow, which needs the footer listLoad just inflated. The click handler maps
 * list positions back to helpedLists indices, stepping over an inline ad row when three or more
 * characters are helped. onDestroyView stops the ad spot and onDetach drops the held references.
 */
package jp.selririx.tasukete;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class HelpedFragment extends Fragment {

	/**
	 * Set from the host in onAttach and cleared in onDetach; listLoad reads the user's sex and
	 * name through it, so it must be set before onCreateView runs.
	 */
	private HelpedListListener mHelpedListListener;
	
	/**
	 * Rows handed to the adapter, in display order: header, user row, title, then one row per
	 * helpedLists entry, with an ad row possibly inserted at index 5.
	 */
	List<BindData> list;
	HelpedListArrayAdapter adapter;
	ListView listView;
	/**
	 * Source entries for the tappable character rows; entry i sits at list index i + 3 when no ad
	 * row is present.
	 */
	ArrayList<HelpedList> helpedLists;
	
	//ダイアログ表示用フラグ
	boolean isProfilePop; 
	
	// リストのリスナーインターフェース
    public interface HelpedListListener {
		void tabChange(int index);
		/**
		 * Receives the CHAR_ID of a tapped helped character.
		 */
		void helpedListToCharaProfileDetailPopupAdd(int charID);
		void helpedListToProfilePopAdd();
		/**
		 * Receives the fixed hint text when a hidden character row is tapped.
		 */
		void clearAddCharaAlertPopupAdd(String str);
		String userNameGet();
		int userSexGet();
	}
	
	// 大きいバナーの表示位置
	int bigbannerIdx;
	
	//広告用
	View view;
	ViewGroup adViewGroup;
	/**
	 * Filled in helpedListAdShow from child 0 of the current footer.
	 */
	FrameLayout adViewCenter;	// 大きいバナーの置き場所
	/**
	 * Static, so one value is shared by every instance; onResume resets it to false.
	 */
	static boolean isBigBannerLoading;
	
	public HelpedFragment() {
		// Required empty public constructor
	}
	
	// リストのリスナーの設定用メソッド
	public void setmHelpedListListener(HelpedListListener listener){
		// An alternative to onAttach, which overwrites this with the host Context when the
		// fragment attaches.
		mHelpedListListener = listener;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        
        Log.v(this.getClass().getName(), "createView");
        
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // framework adds the view itself.
        view = inflater.inflate(
                R.layout.fragment_helped_list, container, false);
        listView = (ListView) view.findViewById(R.id.myListView);
        
        // Starts the ad spot before listLoad, whose last step shows the ad into the footer.
        helpedListAdStart();
        
      
        // Must exist before listLoad, which clears and refills it.
        helpedLists = new ArrayList<HelpedList>();
        
        listLoad();
	
        Log.v(this.getClass().getName(), "createViewEnd");
        
        return view;
    }
     
    // 広告表示
	public void helpedListAdShow(){
		Log.v(this.getClass().getName(), "helpedListAd helpedListAdShow index = " + bigbannerIdx);
		
			// Registers callbacks for the spot; inside the listener, this refers to the anonymous
			// listener, so its log lines carry that class's name.
			ImobileSdkAd.setImobileSdkAdListener("YOUR_SPOT_ID", new ImobileSdkAdListener(){
				
			    @Override
			    public void onAdReadyCompleted(){
			        Log.v(this.getClass().getName(), "helpedListAd readyComp");
			    }
			    
			    @Override
			    public void onAdShowCompleted(){
			    	Log.v(this.getClass().getName(), "helpedListAd onAdShowCompleted index = " + bigbannerIdx+":listsize ="+(list != null ? list.size() : null));
					// adViewGroup is replaced by each listLoad and nulled in onDetach; while it
					// exists, redrawing the list lets the footer show the delivered banner.
					if(adViewGroup != null){
						listView.invalidateViews();
					}else{
						Log.v(this.getClass().getName(), "helpedListAd onAdShowCompleted adViewGroup = null ");
					}
			    }
			    
			    @Override
			    public void onAdCliclkCompleted(){
			    	Log.v(this.getClass().getName(), "helpedListAd onAdCliclkCompleted");
			    }
			    
			    @Override
			    public void onAdCloseCompleted(){
				    	//広告をクローズ
			    		Log.v(this.getClass().getName(), "helpedListAd onAdCloseCompleted");
			    }
			    
			    @Override
			    public void onFailed(FailNotificationReason reason){
			        //失敗したとき
			    	Log.v(this.getClass().getName(), "helpedListAd onFailed = " + reason.toString());
			    }
			}
			);
			// Relies on listLoad having already inflated adViewGroup; listLoad calls this method
			// as its last step for that reason.
			adViewCenter = (FrameLayout)adViewGroup.getChildAt(0);//バナー用のFrameLayoutを取得
			// getContext() is cast to Activity, so the fragment must be hosted by an Activity.
			ImobileSdkAd.showAd((Activity)getContext(), "YOUR_SPOT_ID", adViewCenter, false);

	}
	
	// 広告読み込み開始
	public void helpedListAdStart(){
			Log.v(this.getClass().getName(), "helpedListAdStart-start-");
			ImobileSdkAd.start("YOUR_SPOT_ID");
			Log.v(this.getClass().getName(), "helpedListAdStart--end--");
	}
	
	// 広告停止
	public void adStop(){
			Log.v(this.getClass().getName(), "helpedListAd adStop-start-");
			ImobileSdkAd.stop("YOUR_SPOT_ID");
			Log.v(this.getClass().getName(), "helpedListAd adStop--end--");
	}
	
	//ビュー破棄時に広告をstop
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the same spot ID that onCreateView started, pairing each view creation with a
		// stop.
		adStop();
	}

    // ユーザーの性別取得
    public int UserSex(){
    	Log.v(this.getClass().getName(), "UserSex-start-");
    	// Needs the listener set by onAttach; after onDetach clears it, this call has no target.
    	int userSex = mHelpedListListener.userSexGet();
    	Log.v(this.getClass().getName(), "UserSex--end--");
    	return userSex;
    }
    
    // ユーザーの名前を取得
    public String UserName(){
    	Log.v(this.getClass().getName(), "UserName-start-");
    	String userName = mHelpedListListener.userNameGet();
    	Log.v(this.getClass().getName(), "UserName--end--");
    	return userName;
    }
    
    // リスト表示のためのデータの読込み
    public void listLoad(){
    	Log.v(this.getClass().getName(), "listLoad-start-");
    	// Clearing first lets listLoad run again without duplicating entries.
    	helpedLists.clear();
    	// ユーザーの性別
    	int userSex = UserSex();
    	// DB開く
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor c = null;
        
        //助けた系キャラをリストに
        String where = "sex =  "+ userSex + " AND " + "help_flag = 1" + " " + " ORDER BY  Datetime(help_time) ASC "; 
        // Selects the helped characters of the user's sex, ordered by Datetime(help_time)
        // ascending so the earliest helped come first; userSex is an int, so only a number is
        // concatenated into the SQL.
        String sql = "SELECT * " +
                " FROM talk_character WHERE " + where;
        c = sqLiteDatabase.rawQuery(sql, null);
        
        boolean isEof = c.moveToFirst();
        // Counts only helped (type 0) rows; hidden characters from the second query are not
        // included, yet this count alone decides the ad row and the click offsets.
        int helpedCharaCount = c.getCount();
        
        while (isEof) {
            HelpedList helpedList = new HelpedList();
            // Type 0 marks a helped character with its name and highest favorite rate filled in.
            helpedList.type = 0;
            helpedList.CHAR_ID = c.getInt(c.getColumnIndex("char_id"));
            //キャラ名を読込
            helpedList.NAME = c.getString(c.getColumnIndex("name"));
            //最大の好感度
            helpedList.HIGHEST_FAVORITE_RATE = c.getInt(c.getColumnIndex("highest_favorite_rate"));

            helpedLists.add(helpedList);
            isEof = c.moveToNext();
        }
        //カーソル閉じる
        c.close();
        
        //未助けたクリアキャラをリストに
        String clearWhere = "appear_type =  3 " + " AND " + "target_sex = " + userSex + " AND " + "appear_flag = 0 ";
        // Selects hidden characters for the user's sex that have not appeared yet (appear_type 3,
        // appear_flag 0); they are appended after all helped characters.
        String clearSql = "SELECT * " + " FROM character WHERE " + clearWhere;
        c = sqLiteDatabase.rawQuery(clearSql, null);
        
        isEof = c.moveToFirst();
        
        while (isEof) {
            HelpedList helpedList = new HelpedList();
            // Type 1 entries carry only CHAR_ID; NAME and HIGHEST_FAVORITE_RATE stay null.
            helpedList.type = 1;
            // キャラのID
            helpedList.CHAR_ID = c.getInt(c.getColumnIndex("char_id"));

            helpedLists.add(helpedList);
            isEof = c.moveToNext();
        }
        // カーソルを閉じる
        c.close();
        
        //助けた系キャラクター一覧データを作成
        list = new ArrayList<BindData>();

        // ヘッダ
        list.add(
        		new BindData("プロフィール", null, null, null, -1, false, false, null)
        	);
        
        // ユーザーの情報
        String userName = UserName();
        String userIconName = "user_icon_male";
        // Any sex value other than FEMALE keeps the male icon set above.
        if(userSex == UserSex.MALE){
        	userIconName = "user_icon_male";
        }else if(userSex == UserSex.FEMALE){
        	userIconName = "user_icon_female";
        }
        Bitmap userIcon = null;
        // A failed load leaves userIcon null and the user row is still added.
        try {
            userIcon = HelpMeUtil.loadBitmapResource(
            		userIconName, getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        list.add(
        		new BindData(null, userIcon, userName, null, -1, false, false,null)
        	);
        
        //助けた系キャラクターのタイトル
        list.add(
        		new BindData("助けた", null, null, null, 0, false, false,null)
        	);
        // 助けたキャラと未助けクリアキャラ
        for(int i = 0; i < helpedLists.size(); i++){
        	HelpedList helpedList = helpedLists.get(i);
        	// Each entry of type 0 or 1 adds exactly one row, which keeps list index i + 3 paired
        	// with helpedLists index i.
        	if(helpedList.type == 0){     
        		// アイコン
        		Bitmap icon = charaIconImage(helpedList.CHAR_ID);
        		// 名前
        		String name = helpedList.NAME;
        		// 最大好感度
        		int rate = helpedList.HIGHEST_FAVORITE_RATE;
        		
        		// A null icon from charaIconImage still yields a row.
        		list.add(
			        		new BindData(
			        				null, 
			        				icon, 
			        				name, 
			        				null, 
			                		rate, false, false,null
			                	)
			        	);
        		 
        		
        	}else if(helpedList.type == 1){
        		// クリアキャラ
        		Bitmap image = null;
        		String fileName = "icon_clear_char";
        	    try {
        	        image = HelpMeUtil.loadBitmapResource(fileName, getActivity());
        	    } catch (IOException e) {
        	        e.printStackTrace();
        	    }
        	    // 名前
        	    String text = "？？？";
        	    // Hidden characters all share the clear icon, show "？？？" in place of a name and
        	    // pass -1 where helped rows pass their rate.
        	    list.add(
		        		new BindData(
		        				null, 
		        				image, 
		        				text, 
		        				null, 
		                		-1, 
			        			false, false,null
			                )
			        );
        	}
        }
        
        //助けたキャラが３人以上なら広告を表示（２体目の後の位置）
        if(helpedCharaCount >= 3){
        	// Index 5 falls after header, user row, title and two entries; e.g. with 4 helped
        	// entries the list grows from 7 to 8 rows and entries 2 and 3 move to indices 6 and 7.
        	// At least three entries exist here, so index 5 never exceeds the list size.
        	list.add(5,new BindData(null, null, null,null,-1, false, true,null));
        }
        
	    //大きいバナー（フッター）の位置を記憶する
	    bigbannerIdx = list.size();
    	
	    
        // Drops the previous adapter so a reload replaces the old rows instead of adding to them.
        if (adapter != null) {
        	adapter.clear();
            adapter = null;
        }
        
        if(adViewGroup != null){
        	// Removes the footer left by an earlier listLoad so repeated loads keep a single ad
        	// footer.
        	listView.removeFooterView(adViewGroup);
        }
        
        Log.v(this.getClass().getName(), "helpedListAd footer add");
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
	    adViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.adimobilelayout, null, false);
		// Added before setAdapter, which older ListView versions require for footers; it sits
		// after the last row, at position list.size().
		listView.addFooterView(adViewGroup);

        adapter = new HelpedListArrayAdapter(
                getActivity(), list);
        listView.setAdapter(adapter);
        listView.invalidate();

        isProfilePop = false; 
        //表示領域をタップした際の処理
        //リスナー設定
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            // Positions count the header rows and the footer: 0 header, 1 user row, 2 title, 3
            // onward entries. Positions 0 and 2 do nothing. Whether the ad row is there follows
            // helpedCharaCount, the same count listLoad inserts it by.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                //？？？タップ時のアラート文
            	final String clearCharaAlertText = "好感度80%で特定の人数の友達を助けると隠れキャラクターがトークリストに登場！！既に登場している友達を全員助けたという方はチャレンジしてみてくださいね(´・ω・`)ﾉ";
            	Log.v("onItemClick", "position = " + position);
                
            	//プロフィールを押したらプロフィールポップアップ画面
                if (position == 1) {                  	
                	// Position 1 is the user row built from UserName and UserSex.
                	mHelpedListListener.helpedListToProfilePopAdd();
                } else if (position >= 3) {
                	Log.i("onItemClick", "positionは " + position);
                    //広告なしの想定なので位置をそのまま引く
                    if (helpedCharaCount <= 2) {
                    	Log.i("onItemClick", "助けたのは２人以下 ");
                        // Without the ad row, position 3 maps to entry 0 and position 4 to entry
                        // 1. The footer, at position 3 + n for n entries, gives listNumber n and
                        // is caught by the size check.
                        int listNumber = position - 3;
                        if (helpedLists.size() <= listNumber) {
                            //　何もしない
                        	Log.i("onItemClick", "outOfBounds");
                        } else{
                        	Log.i("onItemClick", "名前は " + helpedLists.get(listNumber).NAME);
                        	//助けたキャラクター　＋　処理
                        	if(helpedLists.get(listNumber).type == 0){
   		                        int charID = helpedLists.get(listNumber).CHAR_ID;
   		                     	//キャラ別プロフィールポップアップに飛ぶ
   		                     	mHelpedListListener.helpedListToCharaProfileDetailPopupAdd(charID);
                        	}else if(helpedLists.get(listNumber).type == 1){
   		                     	//alertdialogを出現させる
   		                        mHelpedListListener.clearAddCharaAlertPopupAdd(clearCharaAlertText); 
                        	}
                        }
                    }
                    //広告ありの想定（位置5が広告）
                    else if(helpedCharaCount >= 3){
                    	Log.i("onItemClick", "助けたのは３人以上 ");
                    	//広告より前
                    	if(position <= 4){
                    		// Positions 3 and 4 come before the ad row and map to entries 0 and 1.
                    		int listNumber = position - 3;
                        	if (helpedLists.size() <= listNumber) {
                        		Log.i("onItemClick", "outOfBounds");
                            }else{
                            	Log.i("onItemClick", "名前は " + helpedLists.get(listNumber).NAME);
                            	//助けたキャラクター　＋　処理
                            	if(helpedLists.get(listNumber).type == 0){
			                        int charID = helpedLists.get(listNumber).CHAR_ID;
			                     	//キャラ別プロフィールポップアップに飛ぶ
			                     	mHelpedListListener.helpedListToCharaProfileDetailPopupAdd(charID);
                            	}else if(helpedLists.get(listNumber).type == 1){
    		                        mHelpedListListener.clearAddCharaAlertPopupAdd(clearCharaAlertText);
                            	}
                            	
                            }
                    	}else{//広告以降は広告の分を引く
                    		// From position 5 on, one is subtracted for the ad row: position 6
                    		// maps to entry 2, position 7 to entry 3. Position 5 gives listNumber
                    		// 1, which is in range because there are at least three entries, so it
                    		// reaches the ad branch below. The footer, at position 4 + n, gives n
                    		// and is caught by the size check.
                    		int listNumber = position - 4;
	                        if (helpedLists.size() <= listNumber) {
	                        	//　何もしない
	                        	Log.i("onItemClick", "outOfBounds");
	                        	
	                        }else if(position == 5){
	                        	// The inline ad row itself; a tap on it is only logged.
	                        	Log.i("onItemClick", "ネイティブ広告");
	                        }else{
	                        	Log.i("onItemClick", "名前は " + helpedLists.get(listNumber).NAME);
	                        	//助けたキャラクター　＋　処理
	                        	if(helpedLists.get(listNumber).type == 0){
	   		                        int charID = helpedLists.get(listNumber).CHAR_ID;
	   		                     	//キャラ別プロフィールポップアップに飛ぶ
	   		                     	mHelpedListListener.helpedListToCharaProfileDetailPopupAdd(charID);
	                        	}else if(helpedLists.get(listNumber).type == 1){
	                             	//alertdialogを出現させる
	   		                        mHelpedListListener.clearAddCharaAlertPopupAdd(clearCharaAlertText);
	                            	
	                            	
	                        	}

	                        }
                    	}                    	
                    }


                } 
            }
        });     
        
    	// DB閉じる
        sqLiteDatabase.close();
        // Closed only after both cursors have been read and closed; the built rows hold no cursor
        // data.
        dbHelper.close();
        
        // 大きいバナーの呼び出しなどのイベント
    	helpedListAdShow();
    	Log.v(this.getClass().getName(), "listLoad--end-");
    } 
    	    
    public Bitmap charaIconImage(int charID){
    	// アイコン名取得
    	String iconName = "";
	    Bitmap image = null;
	    // %04d pads to at least four digits: charID 7 gives "icon_0007" and 123 gives "icon_0123";
	    // wider IDs keep all their digits.
	    iconName = String.format("icon_%04d",charID);
        try {
            image = HelpMeUtil.loadBitmapResource(iconName, getActivity());
        } catch (IOException e) {
            // On IOException null is returned, and callers still add the row with no icon.
            e.printStackTrace();
        }
	    return image;
    }
   
    //Activity初期化直後に呼び出される
 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		
 		super.onActivityCreated(savedInstanceState);
 		Log.d(this.getClass().getName(), "HelpedFragmentonActivityCreated");

 		// Marks this fragment as one that contributes to the options menu.
 		setHasOptionsMenu(true);
 	}
 	
 	// 描画の直前に呼ばれる
 	@Override
 	public void onResume() {
 		super.onResume();
 		Log.v("HelpedFragment", "onResume");
 		// Clears the shared static flag on every resume.
 		isBigBannerLoading = false;
 	}

    // アタッチされる際に呼び出される
    // この際にActivityが渡される
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v("HelpedFragment", "onAttach");
        try {
            // The host Context must implement HelpedListListener; otherwise the cast fails and is
            // rethrown with the context's name in the message.
            mHelpedListListener = (HelpedListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement HelpedListListener");
        }
    }	
 	
 	//デタッチ時に参照を解放する
 	@Override
 	public void onDetach() {
 		
 		super.onDetach();

        if(list != null){
        	list = null;
        }
        if(listView != null){
        	// Detaching the adapter first stops the ListView from reading list and adapter before
        	// they are cleared below.
        	listView.setAdapter(null);
        	listView = null;
        }
        if(helpedLists != null){
        	helpedLists.clear();
        	helpedLists = null;
        }
        if(adapter != null){
        	adapter.clear();
        	adapter = null;
        }
        if(adViewGroup != null){
        	adViewGroup = null;
        }
        // From here until the next onAttach, UserSex and UserName have no listener to call.
        mHelpedListListener = null;
 	}

}
