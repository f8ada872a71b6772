package com.velvania.goatcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches UE3JavaApp under Robolectric, makes the engine's first call and
 * prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void Start()
	{
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		UE3JavaGooglePlayServices.PlayServicesSupport.Initialize(true, false, false);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
