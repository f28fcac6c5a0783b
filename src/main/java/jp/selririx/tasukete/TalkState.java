/*
 * Integer codes for a talk's state, compared as plain int values.
 */
package jp.selririx.tasukete;

public class TalkState {
    public static final int NORMAL = 0;//解決済ではない
    public static final int UNREAD = 1;
    public static final int HELPED = 2;//解決状態

    public TalkState(){

    }
}
