/*
 * Binds DreamPublic items to list rows showing a remote picture, title, synopsis and donor count,
 * and opens DreamPublicDetailActivity with the item id when a row is clicked. The adapter reads
 * from a single list, which is the caller's non-empty list or a new empty one. loadMoreList and
 * updateList change that list in place and then notify the view. Pictures come from the shared
 * Universal Image Loader instance with caching, and a static list of seen URIs makes each one fade
 * in only the first time it loads.
 */
package com.ralvador.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.dream.R;
import com.ralvador.dream.activity.DreamPublicDetailActivity;
import com.ralvador.dream.bean.DreamPublic;
import com.ralvador.dream.util.UintTools;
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

public class DreamPublicAdapter extends BaseAdapter {

    private Context context = null;
    private List<DreamPublic> list = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private int height = 0;
    private int width = 0;
    private LinearLayout.LayoutParams lpPicture;

    /**
     * 构造方法<br>
     * 参数：上下文，数据 <br>
     * 作用：创建适配
     *
     * @param context
     * @param list
     */
    public DreamPublicAdapter(Context context, List<DreamPublic> list) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list != null && list.size() != 0) {
            this.list = list;
        } else {
            this.list = new ArrayList<DreamPublic>();
        }
        // Loading shows the stub drawable, empty URIs and failures show the error drawable, and
        // images stay unscaled in RGB_565 with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub_1028).
                        showImageForEmptyUri(R.drawable.ic_error_1028)
                .showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        height = UintTools.getScreenHeight(context) - UintTools.dip2px(context, 80);
        // Each picture is a third of the screen width; below, its height is that width divided by
        // 1.5, so a 1080-pixel screen gives 360 by 240 pixels.
        width = (UintTools.getScreenWidth(context) - UintTools.dip2px(context, 0)) / 3;
        imageLoader = ImageLoader.getInstance();

        lpPicture = new LinearLayout.LayoutParams(width, (int) (width / 1.5));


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
            convertView = inflater.inflate(R.layout.adapter_dream_public, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
            // The size is applied only when the row is inflated, and a recycled row keeps it
            // because every row shares the same size.
            holder.picture.setLayoutParams(lpPicture);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.synopsis = (TextView) convertView.findViewById(R.id.tv_content);
            holder.supportNum = (TextView) convertView.findViewById(R.id.tv_support_num);
            holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-run on every bind so a recycled row switches to this item's picture; the stub shows
        // until the load ends.
        imageLoader.displayImage(list.get(position).getPicture(),
                holder.picture, options, animateFirstListener);
        holder.synopsis.setText(list.get(position).getSynopsis().toString());
        holder.title.setText(list.get(position).getTitle());
        // The count is built as plain text here, without HTML colouring.
        holder.supportNum.setText("已有" + list.get(position).getSupportNum() + "人捐助");
        // Set on every bind with this call's position, replacing the listener left by the row's
        // previous item.
        holder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent detail = new Intent(context, DreamPublicDetailActivity.class);
                detail.putExtra("id", list.get(position).getId());
                context.startActivity(detail);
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
    public void loadMoreList(List<DreamPublic> list) {
        // Appending extends the caller's own list when it is the one the constructor kept.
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
    public void updateList(List<DreamPublic> data) {
        // Contents are replaced in place, keeping the same list object the getters read.
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private ImageView picture;
        private TextView synopsis;
        private TextView title;
        private TextView supportNum;
        private LinearLayout item;
    }

    private ImageLoadingListener animateFirstListener;

    /**
     * Seen URIs sit in a static, synchronized list for the whole process. A loaded bitmap fades in
     * over 500 ms only if its URI is not yet listed, and a failed load with a null bitmap records
     * nothing.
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
