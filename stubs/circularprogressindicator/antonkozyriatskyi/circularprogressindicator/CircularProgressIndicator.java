// Stand-in for the CircularProgressIndicator library (antonkozyriatskyi.circularprogressindicator), which no
// registry here serves: a ring that shows progress out of a maximum, a dot at its end, and the text that
// its adapter makes of the progress in the middle.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    /** Makes the text shown in the middle from the current progress. */
    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double maxProgress = 100.0;
    private double currentProgress = 0.0;
    private ProgressTextAdapter textAdapter = progress -> String.valueOf((int) progress);

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.DKGRAY);
        dotPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * The ring jumps straight to the new value here, unlike the library, which animates the change
     * by default.
     */
    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = Math.max(0, Math.min(currentProgress, maxProgress));
        invalidate();
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        textAdapter = adapter;
        invalidate();
    }

    /** The text the adapter makes of the current progress, as drawn in the middle. */
    private String getProgressText() {
        return textAdapter.formatText(currentProgress);
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = (float) (360 * currentProgress / maxProgress);
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        double end = Math.toRadians(sweep - 90);
        canvas.drawCircle(oval.centerX() + (float) (oval.width() / 2 * Math.cos(end)),
                oval.centerY() + (float) (oval.height() / 2 * Math.sin(end)), inset, dotPaint);
        canvas.drawText(getProgressText(), oval.centerX(), oval.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
