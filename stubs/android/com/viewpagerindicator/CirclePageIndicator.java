// Stands in for Jake Wharton's ViewPagerIndicator CirclePageIndicator (com.viewpagerindicator, served only for
// the old support library): one pip per page of an androidx ViewPager, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View
{
	private final float m_radius = 4 * getResources().getDisplayMetrics().density;
	private final Paint m_pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager m_viewPager;
	private int m_currentPage;

	private final ViewPager.OnPageChangeListener m_pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			m_currentPage = position;
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_pagePaint.setStyle(Paint.Style.STROKE);
		m_pagePaint.setStrokeWidth(m_radius / 3);
		m_pagePaint.setColor(Color.GRAY);
		m_currentPaint.setColor(Color.GRAY);
	}

	/**
	 * Follows the pager's pages from now on, starting at the given one.
	 */
	public void setViewPager(ViewPager viewPager, int initialPosition)
	{
		m_viewPager = viewPager;
		m_viewPager.addOnPageChangeListener(m_pageChangeListener);
		m_viewPager.setCurrentItem(initialPosition);
		m_currentPage = initialPosition;
		requestLayout();
		invalidate();
	}

	private int getPageCount()
	{
		return m_viewPager == null || m_viewPager.getAdapter() == null ? 0 : m_viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (getPageCount() * 4 * m_radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (4 * m_radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * The pips sit side by side in the middle of the view, one pip's width apart.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		int count = getPageCount();
		float left = (getWidth() - count * 4 * m_radius) / 2;
		float centerY = getHeight() / 2f;
		for (int page = 0; page < count; page++)
		{
			float centerX = left + (4 * page + 2) * m_radius;
			canvas.drawCircle(centerX, centerY, m_radius, page == m_currentPage ? m_currentPaint : m_pagePaint);
		}
	}
}
