/*
 * A public-field record of one character: ids, names, profile texts, appearance settings and a
 * maximum favorite point. Its number fields are boxed Integers, so they can hold null.
 */
package jp.selririx.tasukete;

public class CharacterDBClass {
    public Integer char_id;
    public Integer target_sex;
    public String cname;
    public String job;
    public String real_name;
    public Integer age;
    public String profile_simple;
    public String profile_detail;
    public Integer talk_speed_id;
    public Integer appear_type;
    public String appear_time;
    public Integer appear_flag;
    public Integer appear_elapsed;
    public String create_date;
    public Integer favorite_point_max;
}
