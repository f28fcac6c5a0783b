package jp.selririx.tasukete;

/**
 * Mutable point with public float coordinates, both 0 until set.
 */
class XYPoint {

    public XYPoint() {
    }

    /**
     * X coordinate
     */
    public float x;
    /**
     * Y coordinate
     */
    public float y;
}
