/*
 * Holds a number of rebar pieces that share one length and multiplies them into a total length, in
 * whatever unit the length uses.
 */
package vn.rensaza.rensaza_rebarmaster.Model;

public class RebarPiece {
    private int count;
    private double length;

    public RebarPiece() {
    }

    public double computeTotalLength(){
        return (double)count*length;
    }

    public double getLength() {
        return length;
    }
    public void setLength(double length) {
        this.length = length;
    }
    public void setCount(int quantity) {
        this.count = quantity;
    }
    public int getCount() {
        return count;
    }
}
