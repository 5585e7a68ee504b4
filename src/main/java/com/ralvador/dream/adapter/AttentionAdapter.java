/*
 * Shows a list of AppUser rows, each with an avatar and a name, plus two tappable controls: one
 * that removes the user through the server and one that opens a chat. The cancel control opens a
 * confirmation dialog. Its positive button sets isRefresh to "1" and posts {userid, concerned} to
 * the deleteConcerned endpoint through RestClient. A "success" reply then removes the row from the
 * adapter's list and refreshes the view. The current user's id, name and image are read once from
 * the "User" preferences and are passed along when a chat is opened.
 */
package com.ralvador.dream.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.ChatActivity;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.http.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAdapter extends BaseAdapter {

	private Context context = null;
	private List<AppUsers> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Relative endpoint name handed to RestClient.post; how it becomes a full URL is up to
	 * RestClient.
	 */
	private String strUrl = "deleteConcerned";
	/**
	 * Filled in the constructor and used to block chatting with oneself; the dialog's positive
	 * button overwrites it, using "0" as the fallback in place of "".
	 */
	private String strUserId = "";
	private String strUserName = "";
	private String strUserImg = "";
	/**
	 * Starts at "0" and becomes "1" once a removal is confirmed, even before the server answers;
	 * callers read or reset it through getIsRefresh and setIsRefresh.
	 */
	private String isRefresh = "0";
	private SharedPreferences sharedPreferences;

	public AttentionAdapter(Context context, List<AppUsers> list) {
		this.context = context;
		// A non-empty list is kept by reference, not copied, so loadMoreList, updateList and row
		// removal all change the caller's own list object; a null or empty list is replaced by a
		// private ArrayList.
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<AppUsers>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty URI or a failed load shows ic_error_1028; images are cached in memory and on
		// disk, decoded unscaled as RGB_565 (2 bytes per pixel instead of 4), and each load starts
		// after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();

		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();

		sharedPreferences = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		strUserId = sharedPreferences.getString("userId", "");
		strUserName = sharedPreferences.getString("name", "");
		strUserImg = sharedPreferences.getString("userImg", "");		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The usual holder pattern: a new row is inflated once and its child views are stored in
		// the tag, so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_attention, null);
			holder.userImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.synopsis = (TextView) convertView
					.findViewById(R.id.tv_synopsis);
			holder.cancelAttnetion = (TextView) convertView
					.findViewById(R.id.tv_cancel_attention);
			holder.directMessages = (TextView) convertView
					.findViewById(R.id.tv_direct_messages);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Image, name and both listeners are set again on every bind, because a recycled row still
		// holds the previous row's values and listeners.
		imageLoader.displayImage(list.get(position).getUserimg(),
				holder.userImg, options, animateFirstListener);
		holder.userName.setText(list.get(position).getName());

		holder.cancelAttnetion.setTag(position);
		holder.cancelAttnetion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// position is captured when the row is bound, and list.get(position) is read only
				// when the tap happens.
				showStyleDialog(list.get(position).getUserid(), list.get(position));
			}
		});

		holder.directMessages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No chat with oneself
				if (!list.get(position).getUserid().equals(strUserId)) {
					// The chat screen receives the target's id, name and image as well as the
					// current user's name and image, all taken from the preferences at
					// construction.
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", list.get(position).getUserid());
					intent.putExtra("chatName", list.get(position).getName());
					intent.putExtra("chatImg", list.get(position).getUserimg());
					intent.putExtra("userName", strUserName);
					intent.putExtra("userImg", strUserImg);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Appends to the list in place, for paging.
	 */
	public void loadMoreList(List<AppUsers> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Swaps the contents in place instead of the list reference, so the list object chosen in the
	 * constructor stays the one that is shown.
	 */
	public void updateList(List<AppUsers> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * strConcerned is the tapped user's id and user is the row object. Only the positive button
	 * sends a request; the negative button just dismisses.
	 */
	private void showStyleDialog(final String strConcerned, final AppUsers user) {

		new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage("是否取消关注？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								strUserId = sharedPreferences.getString(
										"userId", "0");

								isRefresh = "1";
								getByAsyncHttpClientPost(strUserId,
										strConcerned, user);
							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Builds the JSON body, posts it, and handles every outcome with a toast. The list is changed
	 * only on HTTP 200 with state "success".
	 */
	private void getByAsyncHttpClientPost(String strUserId,
			String strConcerned, final AppUsers user) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("concerned", strConcerned);

			StringEntity stringEntity;
			// StringEntity encodes the JSON with its default charset; an encoding or JSON error is
			// only printed, and then no request is sent at all.
			stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(context, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);

								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject
											.getString("state");
									// getString throws if "msg" is absent, so a reply without
									// "msg" ends up in the JSONException catch and no toast is
									// shown, even when state is "success".
									String strMsg = jsonObject.getString("msg");

									if (strState.equals("success")) {
										JSONObject data = jsonObject
												.getJSONObject("data");
										String strResult = data
												.getString("result");
										// data.result "1" picks the first toast and any other
										// value picks the second; a missing "data" or "result"
										// throws before either toast and the row stays.
										if (strResult.equals("1")) {
											Toast
													.makeText(context, "操作成功",
															Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(context, "操作失败",
													Toast.LENGTH_SHORT).show();
										}

										// The row is dropped whenever state is "success",
										// whichever toast was shown. user is the row tapped, so
										// this removes that row wherever it sits when the
										// response arrives.
										list.remove(user);
										notifyDataSetChanged();
									} else if (strState.equals("error")) {
										Toast.makeText(context, strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A non-200 code that still reaches onSuccess is shown raw, for
								// example "statusCode204".
								Toast.makeText(context,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						// Covers transport failures and error HTTP codes; the list is left as it
						// was.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							Toast.makeText(context, "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getIsRefresh() {
		return isRefresh;
	}

	public void setIsRefresh(String isRefresh) {
		this.isRefresh = isRefresh;
	}

	static class ViewHolder {
		private ImageView userImg;
		private TextView userName;
		private TextView synopsis;
		private TextView cancelAttnetion;
		private TextView directMessages;
	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI, in any instance of this adapter, appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all instances of this adapter for the life of the process and
		 * never cleared. It is a synchronized list so it can be read and changed from more than
		 * one thread.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList is a linear scan over every URI shown so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
