package jp.selririx.tasukete;

/**
 * 助けたキャラのリスト用クラス
 */
class HelpedList {
	//種別（0:助けたキャラ 1:クリアキャラ）
	int type;
	/**
	 * Set for both types.
	 */
	Integer CHAR_ID; //助けたキャラキャラクターID
	String NAME; //助けたキャラキャラクター名
	/**
	 * Stays null for type 1 rows, as NAME does; only type 0 rows read it.
	 */
	Integer HIGHEST_FAVORITE_RATE;//助けたキャラキャラクター最高好感度
}
