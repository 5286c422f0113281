/*
 * Draws the bitmap given through setBitmap at an equal x and y offset and requests another draw at
 * the end of every onDraw. The view therefore repaints continuously, and a newly set bitmap shows
 * without an explicit invalidate.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class TickerImage extends View{
	private boolean m_bInitialized = false;
	private Bitmap m_Bitmap = null;
	private Canvas m_Canvas = null;  
	private int m_padding = 0; // offset at which the bitmap is drawn

	public TickerImage(Context context) {
		super(context);
		m_Canvas = new Canvas();
	}
	
	public TickerImage(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		m_Canvas = new Canvas();
    }	
	
	public TickerImage(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
		m_Canvas = new Canvas();
    }
	
	private void init() {
		if (!m_bInitialized) {
			m_bInitialized = true;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		if (m_Bitmap != null) {
			canvas.drawBitmap(m_Bitmap, m_padding, m_padding, null);
		}
		postInvalidate();
	}
	
	public void setBitmap(Bitmap bitmap) {
		m_Bitmap = bitmap;
	}
	
	public void setPadding(int lineCount) {
		if(lineCount==0) {
			m_padding = lineCount;
		}
		else {
			// Integer division halves the count before negating it: 5 gives -2, shifting the
			// bitmap 2 px up and left, and 1 gives 0.
			m_padding = (lineCount/2)*-1 ;
		}
	}

}
