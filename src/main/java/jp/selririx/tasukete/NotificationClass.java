package jp.selririx.tasukete;

/** お知らせ用変数 **/
class NotificationClass{
	/**
	 * date is a plain String here; nothing in this class parses or checks its format.
	 */
	public String date;//お知らせ日時
	public String message;//お知らせ文章
    public String name;//お知らせ名
}
