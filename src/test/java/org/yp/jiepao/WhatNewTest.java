package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatNewTest
{
	private static int dot(WhatNew intro, int id)
	{
		return shadowOf(((ImageView) intro.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagingToTheLastPageAndItsButtonOpensLogin() throws Exception
	{
		WhatNew intro = Robolectric.buildActivity(WhatNew.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.whatnew_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(R.drawable.page_now, dot(intro, R.id.page0));

		pager.setCurrentItem(1);
		assertEquals(R.drawable.page, dot(intro, R.id.page0));
		assertEquals(R.drawable.page_now, dot(intro, R.id.page1));
		pager.setCurrentItem(3);
		assertEquals(R.drawable.page_now, dot(intro, R.id.page3));
		assertEquals(R.drawable.page, dot(intro, R.id.page1));

		Button start = null;
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (page.getChildCount() > 0)
			{
				start = (Button) page.getChildAt(0);
			}
		}
		start.performClick();
		assertEquals(Login.class, ServerTestCase.nextStarted(intro));
		assertTrue(intro.isFinishing());
	}
}
