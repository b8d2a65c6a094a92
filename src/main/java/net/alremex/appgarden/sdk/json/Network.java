/*
 * Builds a network-state body holding the hashkey and the caller's state string unchanged; each
 * put has its own try, so one failure still leaves the other member in place.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class Network
{
	public static class NetworkRequest extends WsRequest
	{
		private final String state;
		
		public NetworkRequest(String hashkey, String state)
		{
			this.sessionHashkey = hashkey;
			this.state = state;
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
			    Dlog.w("unable to add hashkey to NetworkRequest",e);
			}
			
			try
			{
				obj.put("state", state);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add state to NetworkRequest",e);
			}
			return obj;
		}		
	}

}
