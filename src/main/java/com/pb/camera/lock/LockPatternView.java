/*
 * Custom view for a 3×3 gesture pad. Touch events go through detectAndAddHit, which uses
 * checkForNewHit to map a point to an unused cell, inserts any jumped-over middle cell, and
 * appends to mPattern. mPatternDrawLookup is marked at the same time, and the two are only ever
 * changed together, in addCell and resetPattern. Listeners are told when a gesture starts, when
 * each cell is added, when the finger lifts with a pattern, and when a gesture is cancelled.
 * onDraw reads the same state plus the last finger position to paint the lines and dots, in a
 * colour chosen by the display mode.
 */
package com.pb.camera.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3×3 gesture pad: dragging over the dots builds the pattern, a list of cells in the order
 * they were reached. A cell skipped over on a straight line between two cells is added too.
 */
public class LockPatternView extends View {

    /**
     * One dot of the pad. There are only nine instances, so cells compare by identity.
     */
    public static class Cell {
        /**
         * All nine cells are built once when the class loads, and of() hands out these shared
         * instances, so the private constructor is never called elsewhere.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Valid rows and columns are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * How the drawn pattern is coloured: Correct and Animate in blue, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Called from onTouchEvent; each list passed is a new copy of mPattern, so a listener may keep
     * or change it without affecting the view.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * A touch within this fraction of a cell's size from its centre hits the cell.
     */
    private static final float HIT_FACTOR = 0.6f;

    private OnPatternListener mOnPatternListener;
    /**
     * Cells in the order reached; at most nine, because a cell already used is never added again.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * True at [row][column] once that cell is in mPattern; it blocks re-adding the cell and
     * selects the filled dot style in onDraw.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * True from the first hit cell until lift or cancel; while true, onDraw draws a line from the
     * last cell to the finger.
     */
    private boolean mPatternInProgress;
    private boolean mEnableHapticFeedback;
    /**
     * Last finger position in view coordinates; -1 until the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    /**
     * Widths are in dp scaled by density: at density 3 the dot outline is 6 px and the path 18 px
     * wide; alpha 128 makes the path half transparent.
     */
    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotPaint.setStrokeWidth(2 * density);
        mPathPaint.setStrokeWidth(6 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setAlpha(128);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Only the colour changes; the cells stay. resetPattern sets the mode back to Correct.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Clears cells, lookup and display mode and redraws, without notifying the listener and
     * without changing mPatternInProgress.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A square pad, as large as the smaller side allows.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // If one side measured 0, the larger side is used instead, so the view does not collapse
        // to 0×0.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    /**
     * A third of the padded content width; 0 or negative before layout, which checkForNewHit
     * guards against.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * With 30 px left padding and 300 px cells, column 1 is centred at 30 + 300 + 150 = 480.
     */
    private float centerXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern in Correct mode, dropping a shown
                // pattern and its Wrong colour.
                resetPattern();
                Cell hitCell = detectAndAddHit(event.getX(), event.getY());
                // A touch that begins off every cell starts nothing yet; the first ACTION_MOVE
                // onto a cell then sends onPatternStart.
                if (hitCell != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    notifyCellAdded();
                } else if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Visits each batched historical point and then the current one (index equal to
                // the history size), so a fast swipe cannot skip a cell between samples.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
                    float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
                    // An empty pattern before the hit means this is the gesture's first cell,
                    // since the touch began off the pad.
                    int before = mPattern.size();
                    Cell cell = detectAndAddHit(x, y);
                    if (cell != null) {
                        if (before == 0) {
                            mPatternInProgress = true;
                            if (mOnPatternListener != null) {
                                mOnPatternListener.onPatternStart();
                            }
                        }
                        // One callback per hit, even when a middle cell was inserted as well, so
                        // the list can grow by two in one call.
                        notifyCellAdded();
                    }
                }
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing; a detected pattern stays on screen until
                // the next touch or clearPattern.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards a gesture still in progress and reports onPatternCleared; after
                // a lift it does nothing.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        // Other actions, such as secondary pointers, are not consumed.
        return false;
    }

    private void notifyCellAdded() {
        if (mEnableHapticFeedback) {
            // FLAG_IGNORE_VIEW_SETTING makes the vibration depend only on
            // setTactileFeedbackEnabled, not on the view's own haptic setting.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    /**
     * Adds the cell under (x, y) if it is new, first adding a cell skipped between it and the
     * last one. Returns the cell added, or null.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Two cells apart on a row, column or diagonal: the middle one is passed over.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                // From (0,0) to (2,2), dRow and dColumn are both 2, giving middle (1,1); from
                // (0,0) to (0,2) it is (0,1). A jump such as (0,0) to (2,1) fails the test and
                // adds nothing.
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                // A middle cell already in the pattern is not added again; the line just passes
                // over it.
                if (!mPatternDrawLookup[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        return cell;
    }

    private void addCell(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
    }

    private Cell checkForNewHit(float x, float y) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        // Truncation picks the cell containing the point. A point slightly left of or above the
        // padding would also truncate to 0 (-10/300 gives 0), so it is rejected on the next line.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        // row or column above 2 means the point lies right of or below the three cells.
        if (x < getPaddingLeft() || y < getPaddingTop() || row > 2 || column > 2) {
            return null;
        }
        // Only a central box counts: with HIT_FACTOR 0.6 and 300 px cells, the point must be
        // within 90 px of the centre on each axis, so a swipe near a corner between cells hits
        // nothing.
        if (Math.abs(x - centerXForColumn(column)) > cellWidth * HIT_FACTOR / 2
                || Math.abs(y - centerYForRow(row)) > cellHeight * HIT_FACTOR / 2) {
            return null;
        }
        // A cell already in the pattern is never a new hit.
        if (mPatternDrawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int patternColor = mPatternDisplayMode == DisplayMode.Wrong
                ? Color.parseColor("#FFFF3B30") : Color.parseColor("#FF3F9FE0");
        // Ring radius is 30% of the smaller cell side; a selected dot also gets a filled circle of
        // half that radius.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;

        // Lines between the cells, and from the last cell to the finger while drawing.
        if (!mPattern.isEmpty()) {
            mPathPaint.setColor(patternColor);
            // setColor also sets the alpha from the opaque colour, so the half transparency is
            // applied again after it.
            mPathPaint.setAlpha(128);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell from = mPattern.get(i - 1);
                Cell to = mPattern.get(i);
                canvas.drawLine(centerXForColumn(from.column), centerYForRow(from.row),
                        centerXForColumn(to.column), centerYForRow(to.row), mPathPaint);
            }
            // Only while the finger is down; after lift the pattern shows without the trailing
            // line.
            if (mPatternInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerXForColumn(last.column), centerYForRow(last.row),
                        mInProgressX, mInProgressY, mPathPaint);
            }
        }

        // Dots: an outline, filled in the pattern colour once part of the pattern.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = centerXForColumn(j);
                float cy = centerYForRow(i);
                // Selected dots take the pattern colour for both fill and ring; unselected dots
                // are a grey ring only.
                if (mPatternDrawLookup[i][j]) {
                    mDotPaint.setStyle(Paint.Style.FILL);
                    mDotPaint.setColor(patternColor);
                    canvas.drawCircle(cx, cy, radius / 2, mDotPaint);
                    mDotPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, radius, mDotPaint);
                } else {
                    mDotPaint.setStyle(Paint.Style.STROKE);
                    mDotPaint.setColor(Color.parseColor("#FFCCCCCC"));
                    canvas.drawCircle(cx, cy, radius, mDotPaint);
                }
            }
        }
    }
}
