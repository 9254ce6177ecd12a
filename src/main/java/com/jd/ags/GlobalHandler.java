/*
 * Counts started activities in MyApp.ActivityCount and drives Dashboard's audio through
 * MyApp.DashBoardContext: a stop that brings the count to zero pauses it, each start resumes it if
 * it is not playing, and errors are swallowed.
 */
package com.jd.ags;

import android.content.Context;

public class GlobalHandler {
	
	Context context;
	GlobalHandler(Context context)
	{
		this.context = context;
	}
	
	public void OnPauseHandler()
	{
		try
		{
			MyApp.ActivityCount--;
			
			if(MyApp.ActivityCount==0)
			{
				((Dashboard)MyApp.DashBoardContext).PauseAudio();
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	public void OnResumeHandler()
	{
		try
		{
			MyApp.ActivityCount++;
			
			if( !((Dashboard)MyApp.DashBoardContext).isPlayin ) 
				((Dashboard)MyApp.DashBoardContext).ResumeAudio();
		}
		catch(Exception ex)
		{
			
		}
	}
}
