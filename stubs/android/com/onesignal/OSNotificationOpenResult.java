// Stands in for OneSignal's OSNotificationOpenResult (com.onesignal:OneSignal 3.x, not served here): the
// notification that the user opened.
package com.onesignal;

public class OSNotificationOpenResult
{
	public OSNotification notification;

	OSNotificationOpenResult(OSNotification openedNotification)
	{
		notification = openedNotification;
	}
}
