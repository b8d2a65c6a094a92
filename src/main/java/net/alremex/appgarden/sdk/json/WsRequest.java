/*
 * Base for request bodies; subclasses render JSON and share the package-visible session hashkey.
 */
package net.alremex.appgarden.sdk.json;

import org.json.JSONObject;

public abstract class WsRequest
{
	String sessionHashkey = null;
	public abstract JSONObject getJSONObject();
	
	public void setSessionId(String id)
	{
		this.sessionHashkey = id;
	}
}
