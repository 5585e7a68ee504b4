/*
 * Binds Indiana items to rows showing a remote picture, name, total amount, remaining amount and a
 * progress bar for how much of the total is filled. The remaining amount and the progress both
 * come from the item's all-price and current-price strings, parsed as integers. Tapping a row's
 * indiana image opens PayGrabActivity with the item's id, name, total, remaining amount and
 * picture URI. The adapter keeps one list that it changes in place, uses the shared ImageLoader,
 * and attaches a listener that fades each image in on its first display only.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.PayGrabActivity;
import com.ralvador.dream.bean.Indiana;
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

public class IndianaAdapter extends BaseAdapter {

    private Context context = null;
    private List<Indiana> list = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    /**
     * 构造方法<br>
     * 参数：上下文，数据 <br>
     * 作用：创建适配
     *
     * @param context
     * @param list
     */
    public IndianaAdapter(Context context, List<Indiana> list) {
        this.context = context;
        // A null or empty input is replaced by a private ArrayList; a non-empty one is kept by
        // reference, so the append and update methods change the caller's list.
        if (list != null && list.size() != 0) {
            this.list = list;
        } else {
            this.list = new ArrayList<Indiana>();
        }
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only empty URIs and failed loads get the error drawable; no loading placeholder is
        // configured here.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_error_1028)
                .showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_indiana, null);
            holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.totalCount = (TextView) convertView.findViewById(R.id.tv_total_count);
            holder.remainingCount = (TextView) convertView.findViewById(R.id.tv_remaining_count);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_indiana);
            holder.imgIndiana = (ImageView) convertView.findViewById(R.id.iv_indiana);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Runs on every bind so a recycled row switches to this item's picture.
        imageLoader.displayImage(list.get(position).getPicture(),
                holder.img, options, animateFirstListener);
        holder.title.setText(list.get(position).getName());
        holder.totalCount.setText(Html.fromHtml("总需 <font color=\"#b48bcd\">" + list.get(position).getAllPrice() + "</font>"));
        // A current price equal to the literal string "null" is rewritten to "0" on the bean
        // itself, so the parses below and the click handler later both see a number.
        if (list.get(position).getCurrentPrice().equals("null")) {
            list.get(position).setCurrentPrice("0");
        }
        // Remaining is the all-price minus the current price; with an all-price of 200 and a
        // current price of 50 the row shows 150.
        holder.remainingCount.setText(Html.fromHtml("剩余 <font color=\"#b48bcd\">" + String.valueOf(Integer.valueOf(list.get(position).getAllPrice()) - Integer.valueOf(list.get(position).getCurrentPrice())) + "</font>"));
        // Both strings must parse as integers and the all-price must be non-zero. Multiplying
        // before the integer division keeps a whole percent: 50 * 100 / 200 = 25, while 1 * 100 /
        // 300 truncates to 0.
        holder.progressBar.setProgress(Integer.parseInt(list.get(position).getCurrentPrice()) * 100 / Integer.parseInt(list.get(position).getAllPrice()));
        // The listener sits on the indiana image, not the whole row, and is replaced on every bind
        // with this call's position.
        holder.imgIndiana.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent pay = new Intent(context, PayGrabActivity.class);
                pay.putExtra("id", list.get(position).getId());
                pay.putExtra("title", list.get(position).getName());
                pay.putExtra("total", list.get(position).getAllPrice());
                // The remaining amount is recomputed at click time from the bean's current values
                // and passed as a string, matching what the row shows.
                pay.putExtra("remaining", String.valueOf(Integer.valueOf(list.get(position).getAllPrice()) - Integer.valueOf(list.get(position).getCurrentPrice())));
                pay.putExtra("picture", list.get(position).getPicture());
                context.startActivity(pay);
            }
        });

        return convertView;
    }

    /**
     * 方法名：loadMoreList<br>
     * 参数：更多列表数据<br>
     * 作用：提示数据发生改变<br>
     *
     * @param list
     */
    public void loadMoreList(List<Indiana> list) {
        // Appends to the adapter's list and redraws; new items become positions after the existing
        // ones.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 方法名：updateList<br>
     * 参数：更新的列表数据<br>
     * 作用：提示数据发生改变<br>
     *
     * @param data
     */
    public void updateList(List<Indiana> data) {
        // Contents are replaced in place, so the getters keep reading the same list object.
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private ImageView img;
        private TextView title;
        private TextView totalCount;
        private TextView remainingCount;
        private ProgressBar progressBar;
        private ImageView imgIndiana;
    }


    private ImageLoadingListener animateFirstListener;

    /**
     * A static, synchronized list records every URI that has loaded; a bitmap fades in over 500 ms
     * only when its URI is new, and later binds of the same URI show it at once.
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
}
