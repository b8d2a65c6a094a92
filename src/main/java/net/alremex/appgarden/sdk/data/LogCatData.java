package net.alremex.appgarden.sdk.data;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.alremex.appgarden.sdk.tools.Dlog;

/**
 * Dumps the device log through the logcat command.
 */
public class LogCatData
{
	/**
	 * Returns the lines of the given logcat buffer ("main", "events", ...), or "" when logcat
	 * cannot be run, never null.
	 */
	public static String collectLogCat(String buffer)
	{
		StringBuilder log = new StringBuilder();
		try
		{
			// With -d, logcat dumps the buffer and exits, so readLine reaches end of stream. Its
			// error output is merged into the same stream.
			Process process = new ProcessBuilder("logcat", "-d", "-b", buffer).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
			try
			{
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					log.append(line).append('\n');
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Throwable t)
		{
			// Any failure, even one partway through reading, gives "" instead of a partial log.
			Dlog.w("LogCatData.collectLogCat(" + buffer + ") unable to read logcat", t);
			return "";
		}
		return log.toString();
	}
}
