/*
 * Binds a list of Indiana items to rows that show a picture and a name, plus either a winner
 * section or a running countdown, chosen by the item's state string. For state "2" rows, getView
 * starts a TimerTextView and hands it handlerTimer. When that handler receives what 1, it marks
 * each item with the matching id as state "3" and posts that id to the winner endpoint. A success
 * reply writes the winner's username and winning number into the captured item and calls
 * notifyDataSetChanged, so the row rebinds with the winner section. loadMoreList and updateList
 * change the same list that the rows and the handler read.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝活动列表
 */
public class IndianaNewAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Holds the caller's own list when it is non-empty, so loadMoreList and updateList change that
	 * same object; a null or empty input gets a private ArrayList instead.
	 */
	private List<Indiana> list = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * One fade-in listener shared by every displayImage call this adapter makes.
	 */
	private ImageLoadingListener animateFirstListener;
	/**
	 * Endpoint name handed to RestClient.post for the winner lookup.
	 */
	private String strUrlWinner = "duobaoWinning";

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row; getView stores
	 * it as the row's tag.
	 */
	static class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView name;
		private TextView number;
		private TextView times;
		private TextView lotteryTime;
		private TimerTextView timer;
		private LinearLayout llytWinner;
		private LinearLayout llytTimer;
	}

	public IndianaNewAdapter(Context context, List<Indiana> list) {
		this.context = context;
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<Indiana>();
		} else {
			this.list = list;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The error drawable stands in for an empty URI or a failed load. Bitmaps are cached in
		// memory and on disk and decoded unscaled in RGB_565, and each load waits 100 ms before it
		// starts.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_1028)
				.showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its holder built; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_indiana_new, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			
			//中奖人信息
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.times = (TextView) convertView.findViewById(R.id.tv_times);
			holder.lotteryTime = (TextView) convertView.findViewById(R.id.tv_lottery_time);
			//计时器
			holder.timer = (TimerTextView) convertView.findViewById(R.id.tv_timer);
			
			holder.llytWinner = (LinearLayout) convertView.findViewById(R.id.llyt_winner);
			holder.llytTimer = (LinearLayout) convertView.findViewById(R.id.llyt_timer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(list.get(position).getPicture(), holder.img,
				options, animateFirstListener);
		holder.title.setText(list.get(position).getName());
		
		//state = "3"显示中奖人信息
		// state = "2"显示开奖倒计时
		if(list.get(position).getState().equals("3")){
			holder.llytWinner.setVisibility(View.VISIBLE);
			holder.llytTimer.setVisibility(View.GONE);
			holder.name.setText(list.get(position).getUsername());
			holder.number.setText(list.get(position).getWinningNumber());
			holder.times.setText(list.get(position).getNumber());
			holder.lotteryTime.setText(list.get(position).getLotteryTime());
		}else  if(list.get(position).getState().equals("2")){
			holder.llytWinner.setVisibility(View.GONE);
			holder.llytTimer.setVisibility(View.VISIBLE);
			//计算时间
			long startTime = UintTools.getInterval(list.get(position).getLotteryTime()); 
			// The countdown is five minutes (300000 ms) minus the value UintTools.getInterval
			// gives for the lottery time, split into minutes, seconds and hundredths of a second.
			// For example, millis 125430 gives minute 2, second 5 and mSecond 43.
			long millis = 1000*60*5-startTime;
			long minute = millis / 1000 / 60;
			long second = millis / 1000 % 60;
			long mSecond = millis  % 1000 / 10;
			// The three parts go to the timer in minute, second, hundredths order.
			long[] time = new long[]{minute,second,mSecond};
			holder.timer.setTimes(time);
			// The timer reports back with the item id and position. handlerTimer finds the item by
			// its id, since the list may have changed since this row was bound.
			holder.timer.setHandler(handlerTimer, list.get(position).getId(),position);
			holder.timer.beginRun();
			holder.timer.setText(list.get(position).getLotteryTime());
		}
		
		return convertView;
	}

	/**
	 * Appends a page and redraws; the argument must be non-null, because addAll is called on it.
	 */
	public void loadMoreList(List<Indiana> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces every row in place, keeping the same list object that handlerTimer scans.
	 */
	public void updateList(List<Indiana> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Created without a Looper, so it runs on the thread that built the adapter. Message what 1
	 * means a countdown has ended, and obj carries the item id.
	 */
	private Handler handlerTimer = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each item whose id equals the message's id is set to state "3" at once and its
				// winner is requested. The row shows the winner section on its next bind, even
				// before the reply arrives.
				for (Indiana indiana : list) {
					if (indiana.getId().equals(msg.obj)) {
						indiana.setState("3");
						getByAsyncHttpClientPost((String)msg.obj,indiana);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 夺宝活动揭晓
	 * **/
	private void getByAsyncHttpClientPost(String strId, final Indiana indiana) {
		Log.e("rr", "id-------------------" +  strId);
		try {
			// The request body is a one-field JSON object, for example {"id":"42"}.
			JSONObject obj = new JSONObject();

			obj.put("id", strId);
		
			try {
				
				// A checked exception from the StringEntity constructor lands in the inner catch,
				// and a JSONException from put lands in the outer one; either way, nothing is
				// sent.
				StringEntity entity = new StringEntity(obj.toString());
				RestClient.post(context, strUrlWinner, entity,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// Only status 200 is parsed; any other status is shown as a toast
								// carrying the code.
								if (statusCode == 200) {
									String str = new String(responseBody);

									Log.e("rr", "str--" + str);
									
									try {
										// Both "state" and "msg" must be present, since getString
										// throws JSONException on a missing key, and the reply is
										// then only printed.
										JSONObject jsonObject = new JSONObject(str);
										String strState = jsonObject.getString("state");
										String strMsg = jsonObject.getString("msg");
										if(strState.equals("success")){
											
											// The winner sits under data.duobaoGoods, as the
											// username and winningNumber strings.
											JSONObject jbData = jsonObject.getJSONObject("data");
											JSONObject duobao = jbData.getJSONObject("duobaoGoods");
											String username = duobao.getString("username");
											String winningNumber = duobao.getString("winningNumber");
											// The item was captured when the request started, so
											// the winner goes to it and never to another item the
											// list holds at its old position.
											indiana.setUsername(username);
											indiana.setWinningNumber(winningNumber);
											indiana.setState("3");
											// Rebinding makes the row show the winner section with
											// the new values.
											notifyDataSetChanged();
											
										}else if(strState.equals("error")){
											Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									

								} else {
									Toast.makeText(context, "statusCode"+statusCode , Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// On a network failure only a connection-failed toast appears, and
								// the item keeps the state "3" set by the handler.
								Toast.makeText(context, "网络连接失败，请检测网络！",
										Toast.LENGTH_SHORT).show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static list
	 * records URIs already shown, so later loads of the same URI, in any row or adapter instance,
	 * appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap has nothing to animate, and its URI is not recorded.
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
}
