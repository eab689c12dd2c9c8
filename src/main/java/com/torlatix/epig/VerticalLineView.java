package com.torlatix.epig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class VerticalLineView extends View {

    public static final String TAG = "VerticalLineView";

    private float mPosLeft;
    private float mPosTop;
    private float mWidth;

    public VerticalLineView(Context context, int left, int top) {
        super(context);
        this.mPosLeft = left;
        this.mPosTop = top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.FILL);
        // The 10-pixel stroke is centred on mPosLeft, so it spans five pixels either side.
        canvas.drawLine(mPosLeft, mPosTop, mPosLeft, mPosTop+500, p);
    }

}
