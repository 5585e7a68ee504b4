/*
 * Tests the chat screen with no server. An empty send is refused with a toast, and a sent message
 * clears the input. A second screen opened with the same extras then lists that message under the
 * sender's name, so messages outlive the first screen.
 */
package com.ralvador.dream.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.dream.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G3: typed messages show in the conversation with the other user, and stay there. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void sentMessagesShowInTheConversation() {
		// The extras the screen reads: the other user's id and name, the sender's name, and empty
		// image addresses for both.
		Intent intent = new Intent().putExtra("userId", "10002").putExtra("chatName", "小红").putExtra("chatImg", "")
				.putExtra("userName", "小明").putExtra("userImg", "");
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("小红", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		activity.findViewById(R.id.tv_send).performClick();
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edt_content)).setText("你好");
		activity.findViewById(R.id.tv_send).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.edt_content)).getText().toString());

		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_chat);
		// Lays out the list's rows so that getChildAt returns them.
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		TextView content = (TextView) list.getChildAt(0).findViewById(R.id.tv_content);
		assertEquals("你好", content.getText().toString());
		assertEquals("小明", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}
}
