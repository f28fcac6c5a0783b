/*
 * Integer codes for how a character appears: elapsed, review, SNS or clear.
 */
package jp.selririx.tasukete;

class CharacterAppearType {
    public static int ELAPSED = 0;
    public static int REVIEW = 1;
    public static int SNS = 2;
        public static int CLEAR = 3;
}
