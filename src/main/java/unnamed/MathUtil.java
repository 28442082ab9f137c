/*
 * Integer slope between two points, scaled by 100 and truncated toward zero.
 */
package unnamed;

public class MathUtil {

    /**
     * 计算两点间斜率百分比（按 y2-y1 / x2-x1）。
     */
    public static int slopePercent(int x1, int y1, int x2, int y2) {
        int deltaY = y2 - y1;
        int deltaX = x2 - x1;
        return deltaY * 100 / deltaX;
    }
}
