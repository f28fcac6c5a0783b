package jp.selririx.tasukete;

/**
 * Carries two results back together; both are 0 until set.
 */
class FavoriteSetReturnValue {
    public int favoritePoint;
    public int favoriteRate;
}
