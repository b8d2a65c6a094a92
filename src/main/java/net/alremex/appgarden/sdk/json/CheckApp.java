/*
 * Builds the check-app call body from an app version and a device id, and turns the reply JSON
 * into four public fields. Each request and reply field is handled in its own try block, so one
 * bad field is logged while the others are still processed.
 */
package net.alremex.appgarden.sdk.json;

import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckApp
{
	public static class CheckAppRequest extends WsRequest
	{
		private final String appVersion;
		private final String deviceId;
		
		public CheckAppRequest(String appVersion, String deviceId)
		{
			this.appVersion = appVersion;
			this.deviceId = deviceId;
		}
		
		@Override
		public JSONObject getJSONObject()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("appVersion", appVersion);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add appVersion to CheckAppRequest",e);
			}
			try
			{
				obj.put("deviceId", deviceId);
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add deviceId to CheckAppRequest",e);
			}
			
			return obj;
		}		
	}

	
	public static class CheckAppResponse
	{
		/**
		 * These defaults are also what the fields hold when resp is null, or when a key is missing
		 * or has the wrong type.
		 */
		public boolean status = false;
		public boolean needMoreInfo = false;
		public boolean availableUpdate = false;
		public String appVersionToken = null;
			
		public CheckAppResponse(JSONObject resp)
		{
			if (resp != null)
			{
				try 
				{
					status = resp.getBoolean("status");
					Dlog.d("CheckAppResponse() status : " + status);
				}
				catch (JSONException e)
				{
					status = false;
					Dlog.e("unable to get 'status' from CheckApp response",e);
				}
				try 
				{
					needMoreInfo = resp.getBoolean("needMoreInfo");
					Dlog.d("CheckAppResponse() needMoreInfo : " + needMoreInfo);
				}
				catch (JSONException e)
				{
					needMoreInfo = false;
					Dlog.e("unable to get 'needMoreInfo' from CheckApp response",e);
				}
				try 
				{
					// The reply key is update, not availableUpdate.
					availableUpdate = resp.getBoolean("update");
					Dlog.d("CheckAppResponse() availableUpdate : " + availableUpdate);
				}
				catch (JSONException e)
				{
					availableUpdate = false;
					Dlog.e("unable to get 'update' from CheckApp response",e);
				}
				try 
				{
					appVersionToken = resp.getString("appVersionToken");
					Dlog.d("CheckAppResponse() appVersionToken  : " + appVersionToken );
				}
				catch (JSONException e)
				{
					appVersionToken = null;
					Dlog.e("unable to get 'appVersionToken' from CheckApp response",e);
				}
			}
			else
			{
				Dlog.e("CheckAppResponse() JSONObject null !");
			}
		}
	}

}
