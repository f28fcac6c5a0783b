/*
 * Holds one ending: its character and ending ids, a message and a happy flag.
 */
package jp.selririx.tasukete;

class Ending {
    public Integer CHAR_ID;
    public Integer ENDING_ID;
    public String MESSAGE;
    public Integer HAPPY_FLAG;
}
