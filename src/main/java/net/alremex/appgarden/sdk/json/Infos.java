/*
 * Turns a DeviceInformationData map into a flat JSON object, one member per map key, using the
 * map's short keys and disp.* names as JSON names.
 */
package net.alremex.appgarden.sdk.json;

import java.util.Set;

import net.alremex.appgarden.sdk.data.DeviceInformationData;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class Infos
{
	public static class InfosRequest extends WsRequest
	{
		private DeviceInformationData deviceInfo = null;
		
		public InfosRequest(DeviceInformationData deviceInfo)
		{
			this.deviceInfo = deviceInfo;
		}
		
		@Override
		public JSONObject getJSONObject()
		{
			JSONObject obj = new JSONObject();
			
			Set<String> keys = deviceInfo.keySet();
			for (String key : keys)
			{
				try
				{
					// A null map value, for example from removeSpaces on a null build field,
					// leaves that name out of the object.
					obj.put(key, deviceInfo.get(key));
				}
				catch (JSONException e)
				{
				    Dlog.w("unable to add '" + key + "' to InfosRequest",e);
				}
			}

			return obj;
		}		
	}

}
