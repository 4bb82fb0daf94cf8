// Stands in for OneSignal's OSNotification (com.onesignal:OneSignal 3.x, not served here): a notification
// with its payload.
package com.onesignal;

public class OSNotification
{
	public OSNotificationPayload payload;

	OSNotification(OSNotificationPayload notificationPayload)
	{
		payload = notificationPayload;
	}
}
