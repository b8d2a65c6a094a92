/*
 * Builds a feedback body from a session hashkey and free text.
 */
package net.alremex.appgarden.sdk.json;

import net.iharder.Base64;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback
{
	public static class FeedbackRequest extends WsRequest
	{
		private final String content;
		
		public FeedbackRequest(String hashkey, String content)
		{
			this.sessionHashkey = hashkey;
			this.content = content;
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
			    Dlog.w("unable to add hashkey to FeedbackRequest",e);
			}
			
			try
			{
				// The text is sent as Base64 of its default-charset bytes, so line breaks and
				// quotes travel as plain ASCII.
				obj.put("content", Base64.encodeBytes(content.getBytes()));
			}
			catch (JSONException e)
			{
			    Dlog.w("unable to add content to FeedbackRequest",e);
			}
			return obj;
		}		
	}

}
