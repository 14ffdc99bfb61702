/*
 * Subclasses NotificationService without adding or overriding any members.
 */
package com.taldaro.stockadvice.service;

import org.android.client.NotificationService;

public class StockAdviceNotificationService extends NotificationService
{
}
