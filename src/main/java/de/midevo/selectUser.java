/*
 * Static fields shared between screens; VisitorListing's menu reads gpsLocation and newMessage.
 */
package de.midevo;

import android.widget.EditText;

public class selectUser {
    public static int freundMsgId;
    public static EditText messageText;
    public static int gpsLocation;
    public static int newMessage;
}
