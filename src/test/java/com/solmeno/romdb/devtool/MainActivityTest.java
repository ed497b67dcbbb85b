package com.solmeno.romdb.devtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnMainWithFivePagesAndTitleStrip() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = MainActivity.getViewPager(activity);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Main", pager.getAdapter().getPageTitle(2));
		assertNotNull(activity.findViewById(R.id.indicator));
	}
}
