/*
 * Pager positions that pick each tab's icon, title and list refresh.
 */
package jp.selririx.tasukete;

public class TabPages {
    public static final int HELPED_LIST     = 0;
    public static final int TALK_LIST       = 1;
    public static final int ADS_PAGE        = 2;
    public static final int ETC_PAGE        = 3;

}
