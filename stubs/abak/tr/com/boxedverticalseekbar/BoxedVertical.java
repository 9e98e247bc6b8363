/*
 * Stand-in for the BoxedVertical slider library, which no registry here serves. Written from the
 * player screen's calls only: a vertical slider View whose value follows a drag, filled from the
 * bottom up to the value.
 */
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical view, int value);

        void onStartTrackingTouch(BoxedVertical view);

        void onStopTrackingTouch(BoxedVertical view);
    }

    private final Paint fill = new Paint();
    private int max = 100;
    private int value;
    private OnValuesChangeListener listener;

    /**
     * This stub reads nothing from the layout attributes and always paints a white fill on a dark
     * gray background, unlike the BoxedVertical library, whose View takes its colors and limits
     * from XML attributes.
     */
    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                break;
        }
        int height = Math.max(1, getHeight());
        setValue(Math.round(max * (height - event.getY()) / height));
        if (listener != null) {
            listener.onPointsChanged(this, value);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() - (max == 0 ? 0 : (float) getHeight() * value / max);
        canvas.drawRect(0, top, getWidth(), getHeight(), fill);
    }
}
