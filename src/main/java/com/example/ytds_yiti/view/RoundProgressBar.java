package com.example.ytds_yiti.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.ytds_yiti.R;

/**
 * A ring with an arc from the top, clockwise, for progress out of max; with textIsDisplayable
 * and style STROKE the percentage is written in the middle. Style STROKE draws the arc as a
 * line, FILL as a filled sector.
 */
public class RoundProgressBar extends View {

	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor,
				Color.LTGRAY);
		roundProgressColor = a.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor,
				Color.BLACK);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(
				R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;

		// the ring
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// the percentage
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = (int) (100f * progress / max) + "%";
			canvas.drawText(text, centre - paint.measureText(text) / 2,
					centre + textSize / 2, paint);
		}

		// the arc for progress
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		float sweep = 360f * progress / max;
		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	/**
	 * @param progress clamped to 0..max
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}
}
