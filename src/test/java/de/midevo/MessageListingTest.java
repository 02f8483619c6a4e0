/*
 * Checks the conversation list after another user sends the logged-in user a message and the
 * portal's messages script is called for user 1. The list has three rows, each showing its last
 * message. The new, unread message is bold and the other row is in normal style. Tapping a row
 * opens UserDetailMenu on fragment 1 for that conversation partner.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MessageListingTest extends AppTestCase {

	@Test
	public void conversationsShowLastMessageUnreadInBold() throws Exception {
		String tester = logIn("tester", "secret");
		Portal.get("http://www.app-host.example/APP/app_send_msg.php?ticket=2-" + tester + "&message=Moin");
		Portal.get("http://www.app-server.example/APP/get_user_messages.php?id=" + tester + "&user=1");
		MessageListing screen = start(MessageListing.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		// Row indices start at 1 for conversations here: row 1 holds the newly sent message and
		// row 2 the conversation with user 1.
		TextView ben = row(list, 1).findViewById(R.id.msg_text);
		TextView anna = row(list, 2).findViewById(R.id.msg_text);
		assertEquals("Moin", ben.getText().toString());
		assertEquals(Typeface.BOLD, ben.getTypeface().getStyle());
		assertEquals("How are you?", anna.getText().toString());
		// A view with no typeface set counts as normal style, so null maps to 0 instead of
		// throwing.
		assertEquals(Typeface.NORMAL, anna.getTypeface() == null ? 0 : anna.getTypeface().getStyle());

		clickRow(list, 1);
		Intent conversation = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), conversation.getComponent().getClassName());
		assertEquals("ben", conversation.getStringExtra("nickname"));
		assertEquals("1", conversation.getStringExtra("fragment"));
	}
}
