/*
 * Binds a user's grab and winning records to list rows, switching each row between four layouts
 * according to the item's state string. getView inflates or reuses a row through ViewHolder, fills
 * the shared fields, then shows the in-progress, countdown, own-win or other-win sections. For
 * state "2" the row's TimerTextView is started with handlerTimer, whose messages lead to
 * getByAsyncHttpClientPost; the reply rewrites the item's winner fields and state and redraws the
 * list. The list field is read by getView, the click listeners and the handler, and changed by
 * updateList, loadMoreList, the handler and the reply callback.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.MyNumberActivity;
import com.ralvador.dream.activity.ReleaseGarbActivity;
import com.ralvador.dream.bean.Indiana;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.UintTools;
import com.ralvador.dream.widget.TimerTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的夺宝、中奖纪录Adapter
 * 
 */
public class IndianaGradRecordAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Either the caller's own list, kept by reference so that updateList and loadMoreList change
	 * it too, or a fresh empty list when null or empty was passed, so getCount and addAll never
	 * see null.
	 */
	private List<Indiana> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * One listener is shared by every row, so the fade-in decision is made once per image URI.
	 */
	private ImageLoadingListener animateFirstListener;
	/**
	 * Endpoint name handed to RestClient.post when a countdown ends.
	 */
	private String strUrlWinner = "duobaoWinning";
	
	private SharedPreferences sp = null;
	/**
	 * Read once in the constructor. Rows compare each item's userid against it to decide the bask
	 * link and, after a reveal, whether the win belongs to this user. A change of user after
	 * construction is not picked up.
	 */
	private String strUserId = "";
	
	public IndianaGradRecordAdapter(Context context, List<Indiana> list) {
		this.context = context;
		if (list != null && list.size() != 0) {
			this.list = list;
		} else {
			this.list = new ArrayList<Indiana>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Rows with no picture URL, or whose picture fails to load, show ic_error_1028. Images are
		// cached in memory and on disk, kept unscaled, decoded as RGB_565 to halve pixel memory,
		// and loaded after a 100 ms delay.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_error_1028)
		.showImageOnFail(R.drawable.ic_error_1028)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100).build();
		
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader =ImageLoader.getInstance();
		
		sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		strUserId = sp.getString("userId", "");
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
		// The position doubles as the id, so ids follow row order rather than the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are built once and then recycled, so each visibility and text below has to be set
		// again for every item; a recycled row keeps whatever the previous item left.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_indiana_grad_record, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.totalCount = (TextView) convertView
					.findViewById(R.id.tv_total_count);
			holder.remainingCount = (TextView) convertView
					.findViewById(R.id.tv_remaining_count);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_indiana);
			holder.imgIndiana = (ImageView) convertView
					.findViewById(R.id.iv_indiana);
			holder.myJoinCount = (TextView) convertView
					.findViewById(R.id.tv_my_join_count);
			holder.winnerName = (TextView) convertView
					.findViewById(R.id.tv_winner_name);
			holder.joinCount = (TextView) convertView
					.findViewById(R.id.tv_join_count);
			holder.luckyNumber = (TextView) convertView
					.findViewById(R.id.tv_lucky_number);
			holder.myNumber = (TextView) convertView
					.findViewById(R.id.tv_my_number);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.times = (TextView) convertView.findViewById(R.id.tv_times);
			holder.lotteryTime = (TextView) convertView
					.findViewById(R.id.tv_lottery_time);
			holder.bask = (TextView) convertView.findViewById(R.id.tv_bask);
			holder.timer = (TimerTextView) convertView
					.findViewById(R.id.tv_timer);
			holder.llytWinner = (LinearLayout) convertView
					.findViewById(R.id.llyt_winner);
			holder.llytGrab = (LinearLayout) convertView
					.findViewById(R.id.llyt_grab);
			holder.llytLuckyNumber = (LinearLayout) convertView
					.findViewById(R.id.llyt_lucky_number);
			holder.llytAddress = (LinearLayout) convertView
					.findViewById(R.id.llyt_address);
			holder.llytNoWinning = (LinearLayout) convertView
					.findViewById(R.id.llyt_no_winning);
			holder.llytTimer = (LinearLayout) convertView
					.findViewById(R.id.llyt_timer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Called on every bind so that a recycled ImageView switches to this item's picture.
		imageLoader.displayImage(list.get(position).getPicture(), holder.img,
				options,animateFirstListener);

		holder.title.setText(list.get(position).getName());
		holder.totalCount.setText(Html.fromHtml("总需 <font color=\"#b48bcd\">"
				+ list.get(position).getAllPrice() + "</font>"));
		// State strings drive the layout. "1" shows grab progress, "2" a countdown with hidden
		// results, and "3" the lucky number, reveal time and address section. Any other value
		// shows the winner's name, lucky number and entry count.
		if (list.get(position).getState().equals("1")) {
			holder.llytWinner.setVisibility(View.GONE);
			holder.llytGrab.setVisibility(View.VISIBLE);
			holder.llytLuckyNumber.setVisibility(View.VISIBLE);
			holder.llytAddress.setVisibility(View.GONE);
			holder.llytNoWinning.setVisibility(View.GONE);

			holder.luckyNumber.setVisibility(View.INVISIBLE);
			holder.lotteryTime.setVisibility(View.INVISIBLE);
			holder.bask.setVisibility(View.GONE);
			
			holder.myJoinCount.setText("我参与了"
					+ list.get(position).getNumber() + "次");
			holder.joinCount.setText(list.get(position).getCurrentPrice()
					+ "人参与");
			// Both prices are parsed as integers. With a total of "100" and a current price of
			// "40", the text is "剩余60". A non-numeric value throws NumberFormatException out of
			// getView.
			holder.remainingCount.setText("剩余"
					+ String.valueOf(Integer.valueOf(list.get(position)
							.getAllPrice())
							- Integer.valueOf(list.get(position)
									.getCurrentPrice())));
			// Integer percentage of the total already taken: 40 * 100 / 100 = 40, and 1 of 3 gives
			// 33 because the division truncates. A total of "0" throws ArithmeticException.
			holder.progressBar.setProgress(Integer.parseInt(list.get(position)
					.getCurrentPrice())
					* 100
					/ Integer.parseInt(list.get(position).getAllPrice()));
		} else if (list.get(position).getState().equals("2")) {
			holder.llytWinner.setVisibility(View.VISIBLE);
			holder.llytGrab.setVisibility(View.GONE);
			holder.llytLuckyNumber.setVisibility(View.VISIBLE);
			holder.llytAddress.setVisibility(View.GONE);
			holder.llytNoWinning.setVisibility(View.VISIBLE);
			holder.llytTimer.setVisibility(View.VISIBLE);
			holder.luckyNumber.setVisibility(View.VISIBLE);
			holder.lotteryTime.setVisibility(View.GONE);
			holder.bask.setVisibility(View.GONE);
			holder.winnerName
					.setText(Html
							.fromHtml("获奖者：<font color=\"#b48bcd\">？？？</font>"));
			holder.luckyNumber
					.setText(Html
							.fromHtml("幸运号码：<font color=\"#e60006\">？？？</font>"));
			holder.times.setText("本期参与：？？？次");
			// remainingTime is split below as milliseconds, so the window is 300000 ms, five
			// minutes, less the value UintTools.getInterval returns for the item's lottery time.
			long remainingTime = 300000 - UintTools.getInterval(list
					.get(position).getLotteryTime());

			if (remainingTime > 0) {
				// Split into minutes, seconds and hundredths: 125430 ms gives 2, 5 and 43.
				long min = (remainingTime / 1000) / 60;
				long second = (remainingTime / 1000) % 60;
				long minSecond = (remainingTime % 1000) / 10;

				// The id and position handed over here are the values handlerTimer expects to find
				// in a message's obj and arg1.
				final long[] times = { min, second, minSecond };
				holder.timer.setTimes(times);
				holder.timer.setHandler(handlerTimer, list.get(position)
						.getId(), position);
				holder.timer.beginRun();
			} else {
				// A finished or overdue countdown only shows zeros. No request is sent from here, and
				// a countdown the recycled row still runs for another item is stopped.
				holder.timer.stopRun();
				holder.timer.setText("00:00:00");
			}
		} else if (list.get(position).getState().equals("3")) {
			holder.llytWinner.setVisibility(View.GONE);
			holder.llytGrab.setVisibility(View.GONE);
			holder.llytLuckyNumber.setVisibility(View.VISIBLE);
			holder.llytAddress.setVisibility(View.VISIBLE);
			holder.llytNoWinning.setVisibility(View.GONE);
			holder.luckyNumber.setVisibility(View.VISIBLE);
			holder.lotteryTime.setVisibility(View.VISIBLE);
			holder.bask.setVisibility(View.VISIBLE);
			holder.luckyNumber
					.setText(Html
							.fromHtml("幸运号码：<font color=\"#e60006\">"
									+ list.get(position).getWinningNumber()
									+ "</font>"));
			// Shows the stored lottery time unchanged. For an item revealed by the reply, this is
			// the value the item already had, since the reply updates only the username, winning
			// number and state.
			holder.lotteryTime.setText("揭晓时间："
					+ list.get(position).getLotteryTime());
		} else {
			holder.llytWinner.setVisibility(View.VISIBLE);
			holder.llytGrab.setVisibility(View.GONE);
			holder.llytLuckyNumber.setVisibility(View.VISIBLE);
			holder.llytAddress.setVisibility(View.GONE);
			holder.llytNoWinning.setVisibility(View.VISIBLE);
			holder.llytTimer.setVisibility(View.GONE);
			holder.luckyNumber.setVisibility(View.VISIBLE);
			holder.lotteryTime.setVisibility(View.VISIBLE);
			holder.bask.setVisibility(View.GONE);
			holder.winnerName.setText(Html
					.fromHtml("获奖者：<font color=\"#b48bcd\">"
							+ list.get(position).getUsername() + "</font>"));
			holder.luckyNumber
					.setText(Html
							.fromHtml("幸运号码：<font color=\"#e60006\">"
									+ list.get(position).getWinningNumber()
									+ "</font>"));
			holder.times.setText("本期参与："
					+ list.get(position).getNumber() + "次");
			holder.lotteryTime.setText("揭晓时间："
					+ list.get(position).getLotteryTime());
		}

		Log.e("rr", "id-------------"+list.get(position).getUserid());
		Log.e("rr", "strUserId-------------"+strUserId);
		// Runs after the state branches so it overrides them: the bask link stays only on rows
		// whose userid matches the stored user id, whatever the state.
		if(!list.get(position).getUserid().equals(strUserId)){
			holder.bask.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind. They call list.get(position) when clicked, so
		// they act on whatever item sits at that index at click time.
		holder.myNumber.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View arg0) {
							Intent myNumber = new Intent(context, MyNumberActivity.class);

							// MyNumberActivity receives the participant id, not the item id.
							myNumber.putExtra("id", list.get(position)
									.getParticipantId());
							context.startActivity(myNumber);
						}
					});
		holder.bask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent grab = new Intent(context, ReleaseGarbActivity.class);
				grab.putExtra("grabTitle", list.get(position).getName());
				context.startActivity(grab);
			}
		});
		holder.address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only shows a hint toast; nothing is sent from here.
				Toast.makeText(context, "您已中奖，请填写个人中心-收货地址，我们会尽快核实信息和您取得联系", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	/**
	 * Appends to the same list instance, which may be the caller's own list, then redraws.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Empties and refills the held list in place rather than swapping it, so the list reference
	 * held since the constructor stays in use.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView totalCount;
		private TextView remainingCount;
		private ProgressBar progressBar;
		private ImageView imgIndiana;
		private TextView myJoinCount;
		private TextView joinCount;
		private TextView winnerName;
		private TextView luckyNumber;
		private TextView myNumber;
		private TextView time;
		private TextView address;
		private TextView times;
		private TextView lotteryTime;
		private TextView bask;
		private TimerTextView timer;
		private LinearLayout llytWinner;
		private LinearLayout llytGrab;
		private LinearLayout llytLuckyNumber;
		private LinearLayout llytAddress;
		private LinearLayout llytNoWinning;
		private LinearLayout llytTimer;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads,
	 * such as for a recycled row, appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the already-shown URIs are shared by every instance of this adapter for the
		 * life of the process. The list grows by one entry per distinct URI and is not cleared
		 * here.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	
	/**
	 * Created without a Looper, so it handles messages on the thread that built the adapter.
	 */
	private Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the row the timer was bound to. A refresh or a recycled row may have moved the
			// item since, so the message is used only while that row still holds the timer's id. The
			// row is marked "3" before the request, so a later redraw shows the revealed layout even if
			// the request fails.
			if (msg.what == 1 && msg.arg1 < list.size() && list.get(msg.arg1).getId().equals(msg.obj)) { // 倒计时结束
				list.get(msg.arg1).setState("3");

				// The position from the message picks the item that the reply will update.
				getByAsyncHttpClientPost((String) msg.obj,msg.arg1);
			}
		}
	};
	
	
	/**
	 * Sends {"id": strId} to the winner endpoint. On a success reply it copies username and
	 * winningNumber from data.duobaoGoods onto the item and sets the item's state from userid. An
	 * "error" state shows the server's msg, a non-200 status shows the code, and a network failure
	 * shows a connection toast; in each of these cases the item keeps the state the handler gave
	 * it.
	 */
	private void getByAsyncHttpClientPost(String strId,final int position) {
		Log.e("rr", "position-------------------"+position);
		// The reply fills this item even if the list has been refreshed in the meantime.
		final Indiana item = list.get(position);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", strId);

			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			RestClient.post(context, strUrlWinner, stringEntity,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String str = new String(responseBody);
						Log.e("rr", "str--" + str);

						try {
							JSONObject jsonObject = new JSONObject(str);
							String strState = jsonObject
									.getString("state");
							String strMsg = jsonObject.getString("msg");
							// A state other than "success" or "error" is ignored without any
							// message.
							if (strState.equals("success")) {
								JSONObject jsonData = jsonObject
										.getJSONObject("data");
								// A missing data, duobaoGoods, username or winningNumber throws
								// before the item is touched. A missing userid throws after the
								// name and number are set but before the state changes. In both
								// cases the exception is only printed.
								JSONObject obj = jsonData.getJSONObject("duobaoGoods");
								String username = obj.getString("username");
								String winningNumber = obj.getString("winningNumber");
								item.setUsername(username);
								item.setWinningNumber(winningNumber);
								// "3" is a win of this user, "4" a win of someone else.
								item.setState(obj.getString("userid").equals(strUserId) ? "3" : "4");
								
								// Redraws all rows so that the revealed item switches to the
								// own-win or other-win layout.
								notifyDataSetChanged();
							}else if (strState.equals("error")) {
								Toast.makeText(context, strMsg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context,"statusCode" + statusCode, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody,
						Throwable error) {
					Toast.makeText(context, "网络连接失败，请检测网络！",
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Failures while building the request, from JSONObject.put or the StringEntity
			// constructor, are only printed, and no request is sent.
			e.printStackTrace();
		}
	}
}
