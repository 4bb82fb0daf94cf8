// Stands in for OneSignal's Android SDK (com.onesignal:OneSignal 3.x, not served here): the builder that
// Application calls, the player id of this install, and the handlers that a notification is handed to.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal
{
	private static final String PREFERENCES_NAME = "onesignal_stand_in";
	private static final String KEY_PLAYER_ID = "player_id";

	private static Context m_context;
	private static NotificationOpenedHandler m_notificationOpenedHandler;
	private static NotificationReceivedHandler m_notificationReceivedHandler;

	public enum OSInFocusDisplayOption
	{
		Notification
	}

	public interface NotificationOpenedHandler
	{
		void notificationOpened(OSNotificationOpenResult result);
	}

	public interface NotificationReceivedHandler
	{
		void notificationReceived(OSNotification notification);
	}

	public interface IdsAvailableHandler
	{
		void idsAvailable(String userId, String registrationId);
	}

	public static Builder startInit(Context context)
	{
		return new Builder(context);
	}

	/**
	 * Answers this install's player id, made once and kept in the stand-in's own preference file.
	 * There is no push registration here, so the registration id is null.
	 */
	public static void idsAvailable(IdsAvailableHandler handler)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String playerId = preferences.getString(KEY_PLAYER_ID, null);
		if (playerId == null)
		{
			playerId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_PLAYER_ID, playerId).apply();
		}
		handler.idsAvailable(playerId, null);
	}

	/**
	 * Hands a notification carrying additionalData to the registered handlers, as the push service
	 * does: the received handler when it arrives, the opened handler when the user opens it.
	 */
	public static void deliverNotification(JSONObject additionalData, boolean opened)
	{
		OSNotification notification = new OSNotification(new OSNotificationPayload(additionalData));
		if (opened)
		{
			if (m_notificationOpenedHandler != null)
				m_notificationOpenedHandler.notificationOpened(new OSNotificationOpenResult(notification));
		}
		else if (m_notificationReceivedHandler != null)
			m_notificationReceivedHandler.notificationReceived(notification);
	}

	public static class Builder
	{
		private Context m_builderContext;
		private NotificationOpenedHandler m_openedHandler;
		private NotificationReceivedHandler m_receivedHandler;

		Builder(Context context)
		{
			m_builderContext = context;
		}

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
		{
			m_openedHandler = handler;
			return this;
		}

		public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
		{
			m_receivedHandler = handler;
			return this;
		}

		/**
		 * Nothing is displayed by this stand-in, so the option is accepted and has no effect.
		 */
		public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption)
		{
			return this;
		}

		public void init()
		{
			m_context = m_builderContext;
			m_notificationOpenedHandler = m_openedHandler;
			m_notificationReceivedHandler = m_receivedHandler;
		}
	}
}
