// Stands in for OneSignal's OSNotificationPayload (com.onesignal:OneSignal 3.x, not served here): the
// notification's additional data, as the sender attached it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload
{
	public JSONObject additionalData;

	OSNotificationPayload(JSONObject data)
	{
		additionalData = data;
	}
}
