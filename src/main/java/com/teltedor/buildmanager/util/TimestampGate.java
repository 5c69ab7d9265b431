/*
 * Keeps ten per-index timestamps that act as run-once flags: zero means a block has not run, and
 * any other value means it has. markOnce claims an index, while setTimestamp either refreshes it
 * or clears it to zero so the next markOnce succeeds again. Indexes must be 0 to 9.
 */
package com.teltedor.buildmanager.util;

public class TimestampGate {
    private static TimestampGate instance = null;
    private static long[] timestamps;

    private TimestampGate() {
    }

    public static TimestampGate getInstance() {
        if (instance == null) {
            instance = new TimestampGate();
            // The array is allocated alongside the first instance; the methods here only read
            // whether each slot is zero or not.
            timestamps = new long[10];
        }

        return instance;
    }

    /**
     * 标记指定业务代码块的首次执行。
     *
     * @param index 业务代码块对应的标识
     * @return True - 第一次执行；<br/>False - 重复执行。
     */
    public final boolean markOnce(int index) {
        // For example, markOnce(2) returns true and stores the time, and a second markOnce(2)
        // returns false. After setTimestamp(2, false), markOnce(2) returns true once more.
        if (timestamps[index] == 0) {
            timestamps[index] = System.currentTimeMillis();

            return true;
        }

        return false;
    }

    public final void setTimestamp(int index, boolean noError) {
        if (noError) {
            timestamps[index] = System.currentTimeMillis();
        } else {
            timestamps[index] = 0;
        }
    }
}
