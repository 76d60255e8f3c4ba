/*
 * An empty notification listener whose component name the call screen passes when it asks for
 * active media sessions.
 */
package com.renrimex.phcallerid.sccreeenservices;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;

@SuppressLint("OverrideAbstract")
public class PhCallerScr_NotificationReceiverService extends NotificationListenerService {

}
