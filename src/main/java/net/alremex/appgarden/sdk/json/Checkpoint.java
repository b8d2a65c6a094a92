/*
 * Builds a checkpoint body holding only the session hashkey, taken from the constructor or a later
 * setSessionId call.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkpoint
{
	public static class CheckpointRequest extends WsRequest
	{
		public CheckpointRequest(String hashkey)
		{
			this.sessionHashkey = hashkey;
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
			    Dlog.w("unable to add hashkey to CheckpointRequest",e);
			}
			return obj;
		}		
	}
}
