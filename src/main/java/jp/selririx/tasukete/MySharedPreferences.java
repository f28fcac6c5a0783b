/*
 * Declares an empty public class with no fields, methods or constructor of its own.
 */
package jp.selririx.tasukete;

public class MySharedPreferences{
}
