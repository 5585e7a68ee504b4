/*
 * Shows one scratch-card ticket. On creation it posts the ticket id from the launching intent to
 * the isWinning endpoint, then fills the title, synopsis, picture and win/lose badge from the
 * reply and lays a scratch layer over the result. The scratch callback keeps scratch progress in
 * mPercentage; when the finger lifts past the threshold, the layer is cleared and a dialog that
 * cannot be cancelled announces the outcome. Confirming that dialog posts the ticket id to the
 * isOperate endpoint, and on success the activity returns result code 0x01 and closes. The ticket
 * field links the two requests: the first reply fills it, and the dialog and the second request
 * read it.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.Ticket;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.WScratchView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailActivity extends Activity
{
    private WScratchView scratchView;
    /**
     * Last scratched share reported by onScratch; onDetach compares this against 20, so it always
     * holds the value from the most recent stroke.
     */
    private float mPercentage;
    
    private TextView tvTitle = null;
    private TextView tvContent = null;
    private ImageView ivTicket = null;
    private ImageView ivImg = null;
    
    /**
     * Relative endpoint names handed to RestClient.post: strUrl fetches the ticket, and
     * strOperateUrl below marks it as handled.
     */
    private String strUrl = "isWinning";
    private String strId = "";
    
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private ImageLoadingListener animateFirstListener;
    
    private String strOperateUrl = "isOperate";
    
    private Ticket ticket = null;
    
    /**
     * Launch extras read in initView: strIsOperate decides the scratch layer's visibility in
     * showContent, and strContentId is forwarded when the content row is tapped.
     */
    private String strIsWinning = "";
    private String strIsOperate = "";
    private String strContentId = "";
    
    private LinearLayout llytContent = null;
    private ImageView ivBack = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        initView();
        initEvent();
    }
    
    private void initEvent()
    {
        scratchView.setOnScratchCallback(new WScratchView.OnScratchCallback()
        {
            @Override
            public void onScratch(float percentage)
            {
                mPercentage = percentage;
            }
            
            @Override
            public void onDetach(boolean fingerDetach)
            {
                // Once more than 20% is scratched, reveal everything and show the result
                if (mPercentage > 20)
                {
                    scratchView.setScratchAll(true);
                    // showMsg reads ticket, so this path relies on the ticket request having
                    // already succeeded.
                    showMsg();
                }
            }
        });
        
        llytContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the official event page for the content id that came with the launch
                // intent, not an id from the server reply.
                Intent detail = new Intent(TicketDetailActivity.this, OfficialEventsDetailActivity.class);
                detail.putExtra("id", strContentId);
                startActivity(detail);
            }
        });
        
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    private void initView()
    {
        // The id extra is the only key sent to the server; if the ticket request does not succeed,
        // showContent never runs and the views stay empty.
        Intent intent = getIntent();
        strId = intent.getStringExtra("id");
        strIsWinning = intent.getStringExtra("isWinning");
        strIsOperate = intent.getStringExtra("isOperate");
        strContentId = intent.getStringExtra("contentId");
        
        scratchView = (WScratchView)findViewById(R.id.scratch_view);
        
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvContent = (TextView)findViewById(R.id.tv_content);
        ivTicket = (ImageView)findViewById(R.id.iv_ticket);
        ivImg = (ImageView)findViewById(R.id.iv_img);
        llytContent = (LinearLayout)findViewById(R.id.llyt_content);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        
        // The error drawable stands in for an empty or failed picture URL. The bitmap is cached in
        // memory and on disk and kept at full size with no scale step. It is decoded as RGB_565,
        // two bytes per pixel instead of four, and loading starts after a 100 ms delay.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_1028)
                .showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
        
        animateFirstListener = new AnimateFirstDisplayListener();
        imageLoader = ImageLoader.getInstance();
        
        // The ticket request is sent last, after every view, the options and the image loader
        // exist, because its reply handler writes into all of them.
        getByAsyncHttpClientPost(strId);
    }
    
    /**
     * 异步POST请求
     */
    private void getByAsyncHttpClientPost(String strId)
    {
        try
        {
            // 请求json数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            RestClient.post(TicketDetailActivity.this, strUrl, stringEntity, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // Only a 200 body is parsed. State "success" builds the Ticket from
                    // data.winning and renders it, state "error" toasts the server msg, and any
                    // other state does nothing. A missing key or malformed JSON is only printed.
                    if (statusCode == 200)
                    {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            if (strState.equals("success"))
                            {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONObject jsonObjectTicket = jsonObjectData.getJSONObject("winning");
                                
                                // The field is replaced on each successful reply; showMsg and the
                                // dialog's confirm button read this instance.
                                ticket = new Ticket();
                                ticket.setId(jsonObjectTicket.getString("id"));
                                ticket.setTitle(jsonObjectTicket.getString("title"));
                                ticket.setPicture(jsonObjectTicket.getString("picture"));
                                ticket.setSynopsis(jsonObjectTicket.getString("synopsis"));
                                ticket.setIsOperate(jsonObjectTicket.getString("isOperate"));
                                ticket.setIsWinning(jsonObjectTicket.getString("isWinning"));
                                
                                showContent(ticket);
                            }
                            else if (strState.equals("error"))
                            {
                                Toast.makeText(TicketDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Reached only for 2xx codes other than 200, because the library sends
                        // codes of 300 and above to onFailure.
                        Toast.makeText(TicketDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // Connection errors, timeouts and status codes of 300 and above all end here
                    // with the same fixed network-failure toast.
                    Toast.makeText(TicketDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Fades each picture in the first time its URI finishes loading. displayedImages is static and
     * synchronized, so one record is shared by every instance for the life of the process:
     * reopening the same ticket shows its picture without the 500 ms fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // A null bitmap leaves the URI unrecorded, so a later successful load of the same URI
            // can still fade in.
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView)view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    private void showContent(Ticket ticket)
    {
        // The scratch layer is painted with the ticket cover drawable before its visibility is
        // decided.
        scratchView.setScratchDrawable(getResources().getDrawable(R.drawable.ic_ticket_img));
        // Visibility comes from the launch extra, not from ticket.getIsOperate(). "0" shows the
        // layer to scratch, and any other value hides it so the result shows at once.
        if (strIsOperate.equals("0"))
        {
            scratchView.setVisibility(View.VISIBLE);
        }
        else
        {
            scratchView.setVisibility(View.GONE);
        }
        
        // "0" means a losing ticket; any other isWinning value, including an empty one, shows the
        // winning badge.
        if (ticket.getIsWinning().equals("0"))
        {
            ivTicket.setBackgroundResource(R.drawable.icon_win_fail);
        }
        else
        {
            ivTicket.setBackgroundResource(R.drawable.icon_win_success);
        }
        
        tvTitle.setText(ticket.getTitle());
        tvContent.setText(ticket.getSynopsis());
        imageLoader.displayImage(ticket.getPicture(), ivImg, options, animateFirstListener);
        
    }
    
    private void showMsg()
    {
        String strMsg = "";
        // Same rule as the badge in showContent: only "0" gets the losing message, and every other
        // value gets the winning one.
        if (ticket.getIsWinning().equals("0"))
        {
            strMsg = "很抱歉您没抽到参与资格\n别灰心，更多活动在等着你！";
        }
        else
        {
            strMsg = "恭喜您中奖了!\n我们的工作人员会尽快联系您";
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back or an outside tap cannot dismiss the dialog, so its positive button is the only way
        // on, and it always sends the isOperate request.
        builder.setCancelable(false);
        builder.setMessage(strMsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                getByAsyncHttpClientPostByIsOperate(ticket.getId());
            }
            
        });
        
        builder.show();
    }
    
    /**
     * 异步POST请求
     */
    private void getByAsyncHttpClientPostByIsOperate(String strId)
    {
        try
        {
            // 请求json数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", strId);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            // The request and reply follow the same shape as the ticket fetch. On success the data
            // object only has to exist; a missing one throws into the catch and the activity stays
            // open. Result code 0x01 then tells the caller the ticket was handled, and the screen
            // closes.
            RestClient.post(TicketDetailActivity.this, strOperateUrl, stringEntity, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    if (statusCode == 200)
                    {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            if (strState.equals("success"))
                            {
                                jsonObject.getJSONObject("data");
                                
                                setResult(0x01);
                                finish();
                            }
                            else if (strState.equals("error"))
                            {
                                Toast.makeText(TicketDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(TicketDetailActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    Toast.makeText(TicketDetailActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
