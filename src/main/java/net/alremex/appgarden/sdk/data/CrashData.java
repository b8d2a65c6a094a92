package net.alremex.appgarden.sdk.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash details taken from a throwable: its whole printed stack trace, causes included.
 */
public class CrashData
{
	private final String stackTrace;
	
	public CrashData(Throwable t)
	{
		StringWriter sw = new StringWriter();
		// printStackTrace also writes each cause as a "Caused by:" section, so the string holds
		// the whole chain.
		t.printStackTrace(new PrintWriter(sw));
		stackTrace = sw.toString();
	}
	
	public String getStackTrace()
	{
		return stackTrace;
	}
}
