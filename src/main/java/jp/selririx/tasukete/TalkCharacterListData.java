/*
 * Plain holder for one talk-list row: a character's help, favorite, ending and message state as
 * public fields, plus its TalkListType. Boxed Integer fields stay null until assigned.
 */
package jp.selririx.tasukete;

public class TalkCharacterListData {
    public Integer HELP_FLAG;
    public String HELP_TIME;
    public Integer FAVORITE_POINT;
    public Integer FAVORITE_RATE;
    public Integer CLEAR_FLAG;
    public Integer ENDING_ID;
    public Ending ENDING;
    public Integer CHAR_ID;
    public Integer SEX;
    public String NAME;
    public String LAST_MESSAGE;
    public String LAST_MESSAGE_TIME;
    public String NEXT_MESSAGE_TIME;
    public Integer UNREAD_FLAG;
    public Integer HIGHEST_FAVORITE_POINT;
    public Integer HIGHEST_FAVORITE_RATE;
    public Integer NEXT_MESSAGE_ID;
    public Integer LAST_MESSAGE_ID;
    public TalkListType type;
}
