/*
 * Shows the player as an ongoing custom notification with play and next buttons. newInstance
 * builds the notification, its RemoteViews and the button PendingIntents once, and keeps them in
 * static fields. notiText and notiPlay update that same notification and remNoti cancels it, so
 * newInstance must run before any of them.
 */
package com.fenvatra.mimimanga.lrc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenvatra.mimimanga.MiMiActivityMain;
import com.fenvatra.mimimanga.R;

public class PlayerNotification
{
	private static NotificationManager nm;
	private static PlayerNotification pNotification = null;
	private static Notification notification;

	public PlayerNotification()
	{

	}

	public static PlayerNotification newInstance(Context context)
	{
		if (pNotification == null)
		{
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, MiMiActivityMain.class);
			// PendingIntent 可以唤起一个activity
			PendingIntent pi = PendingIntent.getActivity(
					context, 0, intent, 0);

			notification = new Notification();
			// 设置通知在状态栏显示的图标
			notification.icon = R.drawable.ic_lau_mini;
			notification.tickerText = "新通知";
			notification.when = System.currentTimeMillis();
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),
					R.layout.notification_view);
			/**
			 * title不需要，因为进入了自定义的View
			 */
			notification.contentView = remoteView;
			// The user cannot clear it from the shade; only remNoti removes it.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Both broadcasts use request code 0 but different actions, so their PendingIntents
			// stay distinct.
			PendingIntent pinext = PendingIntent.getBroadcast(context, 0,
					new Intent(PlayControl.ACTION_NEXT), 0);
			remoteView.setOnClickPendingIntent(R.id.ivnext, pinext);
			PendingIntent piplay = PendingIntent.getBroadcast(context, 0,
					new Intent(PlayControl.ACTION_NOTIPLAY), 0);
			remoteView.setOnClickPendingIntent(R.id.ivplay, piplay);
			// setContentIntent取得上面的intent
			notification.contentIntent = pi;
			pNotification = new PlayerNotification();
		}
		return pNotification;
	}

	public void notiText(String name, String singer)
	{
		notification.contentView.setTextViewText(R.id.name, name);
		notification.contentView.setTextViewText(R.id.singer, singer);
		// Resets both button images along with the texts each time a new song's text is shown.
		notification.contentView.setImageViewResource(R.id.ivplay,
				R.drawable.butoon_music_pause_normal);
		notification.contentView.setImageViewResource(R.id.ivnext,
				R.drawable.m_next);
		// R.string.app_name serves as the notification id in all three methods, so each call
		// replaces or cancels the same notification.
		nm.notify(R.string.app_name, notification);
	}

	public void notiPlay()
	{
		// Changes only the play button's image; the song name and singer are left as notiText set
		// them.
		notification.contentView.setImageViewResource(R.id.ivplay,
				R.drawable.butoon_music_pause_selector);
		nm.notify(R.string.app_name, notification);
	}


	public void remNoti()
	{
		nm.cancel(R.string.app_name);
	}
}
