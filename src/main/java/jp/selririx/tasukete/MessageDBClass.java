/*
 * Holds one message record for a character: its text, image, sound, first_flag and ending_flag,
 * and up to three answers. Each answer has interval, next and point values kept as Integer so they
 * can be null.
 */
package jp.selririx.tasukete;

public class MessageDBClass {

	public int char_id;
	public int message_id;

	public int  first_flag;
	public String message;
	public String image;
	public String sound;

	public  Integer interval1;
	public Integer next1;
	public  Integer point1;

	public String answer1;

	public  Integer interval2;
	public Integer next2;
	public  Integer point2;

	public String answer2;

	public  Integer interval3;
	public Integer next3;
	public  Integer point3;

	public String answer3;

	public int ending_flag;

}
