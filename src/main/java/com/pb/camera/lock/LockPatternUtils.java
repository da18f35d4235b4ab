/*
 * Encodes a LockPatternView gesture as a string of digits 1 to 9, one digit per cell in drawing
 * order.
 */
package com.pb.camera.lock;

import android.content.Context;

import java.util.List;

/**
 * 手势密码工具
 */
public class LockPatternUtils {

    /**
     * The context is not used.
     */
    public LockPatternUtils(Context context) {
    }

    /**
     * 3×3 的点按顺序写成数字串，每个点为 row*3+column+1，例如 "1235789"
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        // A null pattern encodes as an empty string.
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Cell (row 2, column 1) gives 2*3 + 1 + 1 = 8; a pattern of nine cells gives nine
            // digits.
            sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
        }
        return sb.toString();
    }
}
