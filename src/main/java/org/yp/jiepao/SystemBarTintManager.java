package org.yp.jiepao;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of an activity with a translucent status bar: a view of the status bar's
 * height at the top of the window shows the tint.
 */
public class SystemBarTintManager
{
	private final View statusBarTintView;

	public SystemBarTintManager(Activity activity)
	{
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
		statusBarTintView = new View(activity);
		statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// once attached, as tall as the top inset the window gets: none where there is no status bar
			statusBarTintView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View v)
				{
					v.getLayoutParams().height = v.getRootWindowInsets().getSystemWindowInsetTop();
				}

				@Override
				public void onViewDetachedFromWindow(View v)
				{
				}
			});
		}
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled)
	{
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res)
	{
		statusBarTintView.setBackgroundResource(res);
	}

	/** Dark mode: dark status bar icons, readable on a light tint. */
	public void setStatusBarDarkMode(boolean darkmode, Activity activity)
	{
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		decorView.setSystemUiVisibility(darkmode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
