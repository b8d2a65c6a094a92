/*
 * Builds the end-session body: the hashkey plus the main logcat buffer, Base64-encoded. The logs
 * are read when the request is constructed, so lines logged between construction and getJSONObject
 * are not included.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.data.LogCatData;
import net.iharder.Base64;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class EndSession
{
	public static class EndSessionRequest extends WsRequest
	{
		private String logs = null;
		
		public EndSessionRequest(String sessionHashkey)
		{
			this.sessionHashkey = sessionHashkey;
			logs = LogCatData.collectLogCat("main");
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
			    Dlog.w("unable to set hashkey in EndSessionRequest",e);
			}
			try
			{
				obj.put("logs", Base64.encodeBytes(logs.getBytes()));
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add logs to EndSessionRequest",e);
			}
			return obj;
		}		
	}
}
