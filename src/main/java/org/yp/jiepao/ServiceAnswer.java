package org.yp.jiepao;

import android.app.Activity;
import android.app.Fragment;

import java.util.concurrent.Future;

/** Waits for a service's answer off the main thread, so that no screen freezes on the network, then hands it to the screen. */
public class ServiceAnswer
{
	/** The name of the threads that wait for the answers. */
	public static final String THREAD = "service answer";

	/** Runs then on the main thread once the answer is in (then reads it, or its failure), unless the activity is finishing. */
	public static void whenDone(final Activity activity, final Future<?> result, final Runnable then)
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result.get();
				} catch (Exception e) {
					//then reads the failure itself
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!activity.isFinishing()) {
							then.run();
						}
					}
				});
			}
		}, THREAD).start();
	}

	/** The same for a fragment, while it is still shown. */
	public static void whenDone(final Fragment fragment, Future<?> result, final Runnable then)
	{
		whenDone(fragment.getActivity(), result, new Runnable() {

			@Override
			public void run() {
				if (fragment.isAdded()) {
					then.run();
				}
			}
		});
	}
}
