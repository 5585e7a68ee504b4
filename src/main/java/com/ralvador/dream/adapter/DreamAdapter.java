/*
 * Binds Dream items to clickable rows with a remotely loaded picture, title, synopsis and a
 * highlighted count whose wording follows the item's type code. A click on a row opens a detail
 * screen chosen by that same type code and passes the item id. Pictures load through the shared
 * Universal Image Loader instance with memory and disk caching, and a listener fades each URI in
 * only on its first display. A second path asks the user for confirmation, posts an unfollow
 * request for one item and, when the reply state is "success", removes that row and refreshes the
 * list.
 */
package com.ralvador.dream.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.DreamPublicDetailActivity;
import com.ralvador.dream.activity.OfficialEventsDetailActivity;
import com.ralvador.dream.activity.PersonalDreamDetailActivity;
import com.ralvador.dream.bean.Dream;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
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

public class DreamAdapter extends BaseAdapter {

	private Context context = null;
	private List<Dream> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Relative endpoint name handed to RestClient.post for the unfollow request.
	 */
	private String strUrl = "deleteConcerned";
	/**
	 * Overwritten from the "User" preferences each time the unfollow dialog is confirmed, so it
	 * never carries a value between requests.
	 */
	private String strUserId = "";
	private SharedPreferences sharedPreferences;
	private int width = 0;
	/**
	 * One picture size shared by every row, fixed once from the screen width.
	 */
	private LinearLayout.LayoutParams lp = null;
	/**
	 * 构造方法<br>
	 * 参数：上下文，数据 <br>
	 * 作用：创建适配
	 * @param context
	 * @param list
	 */
	public DreamAdapter(Context context,List<Dream> list){
		this.context = context;
		if(list!=null&&list.size()!=0){
			this.list = list;
		}else{
			this.list = new ArrayList<Dream>();
		}
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The stub drawable shows while loading, and the error drawable shows for empty URIs and
		// failures. Images are cached in memory and on disk, kept unscaled, decoded as RGB_565 and
		// fetched after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub_1028).
		showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		width = UintTools.getScreenWidth(context);
		
		// Width is a third of the screen and height is the width divided by 4.5, truncated by the
		// int cast; on a 1080-pixel screen that gives 360 by 240 pixels.
		lp = new LinearLayout.LayoutParams(width/3, (int)(width/4.5));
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_dream, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.synopsis = (TextView) convertView.findViewById(R.id.tv_synopsis);
			holder.support = (TextView) convertView.findViewById(R.id.tv_support_num);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Runs on every bind, not only on inflate, so a recycled row switches to this item's
		// picture.
		imageLoader.displayImage(list.get(position).getPicture(),
				holder.picture, options, animateFirstListener);
		holder.picture.setLayoutParams(lp);
		holder.title.setText(list.get(position).getTitle());
		holder.synopsis.setText(list.get(position).getSynopsis());
		// Type "1" reads as participants, "2" as supporters, and any other value as donors; the
		// count sits inside a coloured font tag that Html.fromHtml renders.
		if(list.get(position).getType().equals("1")){
			//官方活动
			holder.support.setText(Html.fromHtml("已有<font color=\"#b48bcd\">"+list.get(position).getSupport()+"</font>人参与"));
		}else if(list.get(position).getType().equals("2")){
			//个人梦想
			holder.support.setText(Html.fromHtml("已有<font color=\"#b48bcd\">"+list.get(position).getSupport()+"</font>人支持"));
		}else{
			holder.support.setText(Html.fromHtml("已有<font color=\"#b48bcd\">"+list.get(position).getSupport()+"</font>人捐助"));
		}
		// The listener is set again on every bind because the row may be recycled from another
		// position; it captures this call's position.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Types 1, 2 and 3 each open their own detail activity with the item id as extra
				// "id"; any other type makes the click do nothing.
				if(list.get(position).getType().equals("1")){
					//官方活动
					Intent detail = new Intent(context,OfficialEventsDetailActivity.class);
					detail.putExtra("id", list.get(position).getId());
					context.startActivity(detail);
				}else if(list.get(position).getType().equals("2")){
					//个人梦想
					Intent detail = new Intent(context,PersonalDreamDetailActivity.class);
					detail.putExtra("id", list.get(position).getId());
					context.startActivity(detail);
				}else if(list.get(position).getType().equals("3")){
					//梦想公益
					Intent detail = new Intent(context,DreamPublicDetailActivity.class);
					detail.putExtra("id", list.get(position).getId());
					context.startActivity(detail);
				}
				
			}
		});
		return convertView;
	}
	/**
	 * 方法名：loadMoreList<br>
	 * 参数：更多列表数据<br>
	 * 作用：提示数据发生改变<br>
	 * @param list
	 */
	public void loadMoreList(List<Dream> list) {
		// Appends to the adapter's list, which is the caller's own list whenever the constructor
		// received a non-empty one.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 方法名：updateList<br>
	 * 参数：更新的列表数据<br>
	 * 作用：提示数据发生改变<br>
	 * @param data
	 */
	public void updateList(List<Dream> data) {
		// Contents are replaced in place, so the getters keep reading the same list object.
		this.list.clear();
		this.list.addAll(data);
		notifyDataSetChanged();
	}
	/**
	 * @Description: 弹出是否取消关注的提示框
	 * @param strConcerned
	 * @param position
	 * void
	 */
	private void showStyleDialog(final String strConcerned, final int position) {
		// Only the positive button sends the request, and the negative button just dismisses the
		// dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(context).setTitle(
				"")
				.setMessage("是否取消关注？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The user id is read at click time, falling back to "0" when no
								// id is stored.
								strUserId = sharedPreferences.getString("userId", "0");
								getByAsyncHttpClientPost(strUserId, strConcerned, position);
							}
						});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * @Description: 取消指定关注
	 * @param strUserId
	 * @param strConcerned
	 * @param position
	 * void
	 */
	private void getByAsyncHttpClientPost(String strUserId  , String strConcerned, final int position) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", strUserId);
			jsonObject.put("concerned", strConcerned);
			// The body is the JSON object with "userid" and "concerned" sent as a string entity; a
			// failure while building it is caught below and only printed.
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			RestClient.post(context, strUrl, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A reply is acted on only for HTTP 200 with state "success" (toast
							// the result, then drop the row) or "error" (toast the server's msg);
							// any other state does nothing.
							if (statusCode == 200) {
								String str = new String(responseBody);
								Log.e("str", "str--" + str);
								try {
									JSONObject jsonObject = new JSONObject(str);
									String strState = jsonObject.getString("state");
									String strMsg = jsonObject
											.getString("msg");
									if (strState.equals("success")) {
										jsonObject = jsonObject.getJSONObject("data");
										if(jsonObject.getString("result").equals("1")){
											Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
										}
										// Removes by the position captured when the dialog was
										// built, so the list must not have shifted since then;
										// notifyDataSetChanged then redraws the rows.
										list.remove(position);
										notifyDataSetChanged();
										
									} else if (strState.equals("error")) {
										Toast.makeText(context, strMsg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										"statusCode" + statusCode,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Any transport failure gets the same network-error toast, and the row
							// is left in place.
							Toast.makeText(context, "网络连接失败，请检测网络！",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private ImageLoadingListener animateFirstListener;

	/**
	 * The static URI list is shared by every listener instance in the process, so a URI fades in
	 * over 500 ms once and later displays of it appear at once. Null bitmaps record nothing, and
	 * the list grows by one entry per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	static class ViewHolder {
		private ImageView picture;
		private TextView title;
		private TextView synopsis;
		private TextView support;
		private LinearLayout item;
	}
}
