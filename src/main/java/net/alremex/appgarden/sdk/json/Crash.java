/*
 * Builds a crash report for one Throwable. The constructor snapshots the stack trace and the main
 * logcat buffer right away, and getJSONObject Base64-encodes both beside the hashkey, error name,
 * fixed error code and reason.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.data.CrashData;
import net.alremex.appgarden.sdk.data.LogCatData;
import net.iharder.Base64;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class Crash
{
	public static class CrashRequest extends WsRequest
	{
		private final String reason;
		private final String errorName;
		private final String errorCode;
		private final String logs;
		private final String stacktrace;
		
		public CrashRequest(String hashkey, Throwable t)
		{
			this.sessionHashkey = hashkey;
			CrashData data = new CrashData(t);
			this.stacktrace = data.getStackTrace();
			this.logs = LogCatData.collectLogCat("main");
			// toString gives the class name plus the message, if there is one.
			this.errorName = t.toString();
			this.errorCode = "0";
			// A RuntimeException wrapping IOException("disk full") gives reason disk full; no
			// cause, or a cause without a message, gives none.
			if (t.getCause() != null)
			{
				if (t.getCause().getMessage() != null)
				{
					this.reason = t.getCause().getMessage();
				}
				else
				{
					this.reason = "none";
				}
			}
			else
			{
				this.reason = "none";
			}
		}
		
		@Override
		public JSONObject getJSONObject()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("hashkey", sessionHashkey);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add hashkey to CrashRequest",e);
			}
			try
			{
			    // getBytes uses the platform default charset; Base64 turns multi-line text into a
			    // single ASCII string inside the JSON.
			    obj.put("logs", Base64.encodeBytes(logs.getBytes()));
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add logs to CrashRequest",e);
			}
			try
			{
			    obj.put("stacktrace", Base64.encodeBytes(stacktrace.getBytes()));
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add stacktrace to CrashRequest",e);
			}
			try
			{
			    obj.put("errorCode", errorCode);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add errorCode to CrashRequest",e);
			}
			try
			{
			    obj.put("errorName", errorName);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add errorName to CrashRequest",e);
			}
			try
			{
			    obj.put("reason", reason);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add reason to CrashRequest",e);
			}
			return obj;
		}		
	}

}
