/*
 * Builds the start-session body from the stored device id, the connection type and an app version
 * token, and reads the session hashkey out of the reply. That hashkey is the kind of string the
 * other request classes in this package take as their first argument.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.data.DeviceInformationData;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartSession
{
	public static class StartSessionRequest extends WsRequest
	{
		private String deviceId = null;
		private String connectionState = null;
		private String appVersionToken = null;
		
		public StartSessionRequest(DeviceInformationData deviceInfo, String appVersionToken)
		{
			// Values are copied at construction, so a later setDeviceId does not change this
			// request; with no stored id, deviceId is null and put leaves the member out.
			this.deviceId = deviceInfo.get(DeviceInformationData.DEVICE_ID);
			this.connectionState = deviceInfo.get(DeviceInformationData.CONNEXION);
			this.appVersionToken = appVersionToken;
		}
		
		@Override
		public JSONObject getJSONObject()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("deviceId", deviceId);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to set deviceId in StartSessionRequest",e);
			}
			try
			{
				obj.put("connectionState", connectionState);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to set connectionState in StartSessionRequest",e);
			}
			try
			{
				obj.put("appVersionToken", appVersionToken);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to set appVersionToken in StartSessionRequest",e);
			}
			return obj;
		}		
	}
	
	public static class StartSessionResponse
	{
		/**
		 * Stays null when resp is null or has no string hashkey, so callers need to check it
		 * before use.
		 */
		public String sessionHashKey = null;
		
		public StartSessionResponse(JSONObject resp)
		{
			if (resp != null)
			{
				try 
				{
					sessionHashKey = resp.getString("hashkey");
				}
				catch (JSONException e)
				{
					Dlog.e("unable to get 'hashkey' from StartSession response",e);
				}
			}
			else
			{
				Dlog.e("StartSessionResponse() JSONObject null !");
			}
		}
	}

}
