/*
 * Four-page intro. Four layouts are inflated into a list that a PagerAdapter serves by position,
 * and a page listener highlights the dot matching the current page. The last page's startbutton
 * opens Login and closes this screen.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;

public class WhatNew extends Activity {

	private ViewPager mViewPager;
	private ImageView[] dots;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whatnew);

		// The dot at index i stands for page i. A page index with no matching dot would leave
		// every dot plain.
		dots = new ImageView[] { (ImageView) findViewById(R.id.page0), (ImageView) findViewById(R.id.page1),
				(ImageView) findViewById(R.id.page2), (ImageView) findViewById(R.id.page3) };

		//四个引导页
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		// Pages are inflated without a parent; the adapter attaches them when the pager asks for
		// them.
		views.add(inflater.inflate(R.layout.whatview1, null));
		views.add(inflater.inflate(R.layout.whatview2, null));
		views.add(inflater.inflate(R.layout.whatview3, null));
		views.add(inflater.inflate(R.layout.whatview4, null));

		mViewPager = (ViewPager) findViewById(R.id.whatnew_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is returned as its own key object, so an identity check matches
				// them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is reused. destroyItem detaches it before it can be added
				// again.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});

		//圆点跟随当前页
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.length; i++) {
					// For example, selecting page 2 sets dot 2 to page_now and the other three to
					// page.
					dots[i].setImageResource(i == position ? R.drawable.page_now : R.drawable.page);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	//最后一页的按钮（whatview4 的 android:onClick）
	public void startbutton(View v) {
		Intent intent = new Intent(WhatNew.this, Login.class);
		startActivity(intent);
		// Finishing here means Back from Login does not return to the intro.
		WhatNew.this.finish();
	}
}
