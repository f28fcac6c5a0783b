package jp.selririx.tasukete;

/**
 * Plain int codes; each value must stay distinct from the others.
 */
class FragmentType {
    public static int ETC_FRAGMENT = 0;
    public static int SIMPLE_PROFILE_FRAGMENT = 1;
    public static int TALKLIST_ROW = 2;
    public static int DETAIL_PROFILE_FRAGMENT = 3;
}
