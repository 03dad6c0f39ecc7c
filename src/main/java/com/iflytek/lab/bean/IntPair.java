/*
 * A pair of ints that defaults to (0, 0) and compares lexicographically.
 */
package com.iflytek.lab.bean;

public class IntPair extends Pair<Integer, Integer> {

    public IntPair() {
        super(0, 0);
    }

    public IntPair(int f, int s) {
        super(f, s);
    }

    /**
     * arr must have at least two elements, or this throws ArrayIndexOutOfBoundsException; any
     * extra elements are ignored.
     */
    public IntPair(int[] arr) {
        super(arr[0], arr[1]);
    }

    /**
     * Compares first, and compares second only on a tie; for example, (2, 1) against (2, 4)
     * returns -1.
     */
    public int compare(IntPair that) {
        if (this.first > that.first) {
            return 1;
        } else if (this.first < that.first) {
            return -1;
        } else if (this.second > that.second) {
            return 1;
        } else if (this.second < that.second) {
            return -1;
        } else {
            return 0;
        }
    }
}
