/*
 * Mutable float point; the no-argument constructor leaves x and y at 0 until setters change them.
 */
package vn.rensaza.rensaza_rebarmaster.Model;

public class CutPoint {
    private float x;
    private float y;

    public CutPoint() {
    }

    public CutPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    public void setX(float x) {
        this.x = x;
    }
    public void setY(float y) {
        this.y = y;
    }
}
