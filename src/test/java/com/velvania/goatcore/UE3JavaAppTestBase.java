package com.velvania.goatcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches UE3JavaApp as the program starts, and reads what reaches the engine's side from the log
 * that the NativeCallback_* methods write.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UE3JavaAppTestBase
{
	protected ActivityController<UE3JavaApp> Controller;
	protected UE3JavaApp App;
	
	@Before
	public void ResetService()
	{
		Games.reset();
	}
	
	protected void Launch()
	{
		Controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		App = Controller.get();
	}
	
	/**
	 * Launches and makes the engine's first call, with auto-login on.
	 */
	protected void SignIn()
	{
		Launch();
		UE3JavaGooglePlayServices.PlayServicesSupport.Initialize(true, false, false);
		Idle();
	}
	
	protected static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * The arguments of each call of NativeCallback_<Name>, oldest first.
	 */
	protected static List<String> Calls(String Name)
	{
		List<String> Calls = new ArrayList<String>();
		for(ShadowLog.LogItem Item : ShadowLog.getLogsForTag(Logger.TAG))
		{
			if(Item.msg.startsWith("NativeCallback_" + Name + "("))
			{
				Calls.add(Item.msg.substring(("NativeCallback_" + Name).length()));
			}
		}
		return Calls;
	}
	
	protected static String Last(String Name)
	{
		List<String> Calls = Calls(Name);
		return Calls.isEmpty() ? null : Calls.get(Calls.size() - 1);
	}
	
	protected static boolean Logged(String Message)
	{
		for(ShadowLog.LogItem Item : ShadowLog.getLogsForTag(Logger.TAG))
		{
			if(Item.msg.equals(Message))
			{
				return true;
			}
		}
		return false;
	}
}
