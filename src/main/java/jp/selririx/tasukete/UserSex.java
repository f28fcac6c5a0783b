/*
 * Integer codes for a user's sex; instances carry no data.
 */
package jp.selririx.tasukete;

public class UserSex {
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    public UserSex(){

    }
}
