/*
 * Shows a full-screen splash with the installed version name and a fading background, asks the
 * server whether a newer version exists, and after a pause forwards to one of three screens.
 * initView fires the version request, and its callbacks fill the update fields. onStart's
 * background thread later copies those same fields into the next screen's intent, so they carry
 * whatever the response has set by then, or their initial values. The first-use flag in the "User"
 * preferences selects the navigation screen; otherwise a logged-in chat session leads to the main
 * screen and anything else leads to the login screen.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    /**
     * Opened in initView. onStart's thread reads "isFirst" from it, which works because onCreate,
     * and so initView, always runs before onStart.
     */
    private SharedPreferences sp = null;
    private String strUserId = "";
    private LinearLayout llytBg = null;
    private TextView tvCode = null;
    /**
     * Relative endpoint handed to RestClient.post for the version check.
     */
    private String strUrl = "version";

    /**
     * Minimum splash time in milliseconds; the logged-in branch subtracts its own loading time
     * from it.
     */
    private static final int sleepTime = 2000;

    /**
     * Download URL of the newer version, forwarded as the "update" extra; it is reset to empty
     * when the server reports no newer version or the request fails.
     */
    private String strUpdate = "";
    private String strUpdateMsg = "";
    private String strUpdateName = "";
    /**
     * Forwarded as "updateCode". It stays 1 until a response sets it to the server's code, or to
     * the installed code when there is nothing newer.
     */
    private int updateCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why the title is
        // removed first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        Log.e("rr", "onCreate----------------------------");
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("rr", "onStart----------------------------");
        // The sleeps run on a worker thread so the splash stays responsive. Each branch starts
        // exactly one next screen and then finishes this one.
        new Thread(new Runnable() {
            public void run() {
                // 第一次使用本应用
                Log.e("rr", "sp.getString(\"isFirst\", \"true\")--------------------" + sp.getString("isFirst", "true"));
                // A missing key counts as "true", so a fresh install always takes the navigation
                // path.
                if (sp.getString("isFirst", "true").equals("true")) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    Intent navigation = new Intent(StartActivity.this,
                            NavigationActivity.class);
                    navigation.putExtra("updateCode", updateCode);
                    navigation.putExtra("update", strUpdate);
                    navigation.putExtra("updateMsg", strUpdateMsg);
                    navigation.putExtra("updateName", strUpdateName);
                    startActivity(navigation);
                    finish();
                }
                // 非首次使用
                else {
                    if (DemoHXSDKHelper.getInstance().isLogined()) {
                        // 免登陆情况 加载所有本地群和会话
                        long start = System.currentTimeMillis();
                        // 调用sdk的loadAllGroups方法
                        EMGroupManager.getInstance().loadAllGroups();
                        // 调用sdk的loadAllConversations方法
                        EMChatManager.getInstance().loadAllConversations();
                        // Loading time is deducted from the pause. If loading took 500 ms, the
                        // thread sleeps 1500 ms more; at 2000 ms or longer it does not sleep at
                        // all.
                        long costTime = System.currentTimeMillis() - start;
                        // 等待sleeptime时长
                        if (sleepTime - costTime > 0) {
                            try {
                                Thread.sleep(sleepTime - costTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        // 进入主页面
                        Intent main = new Intent(StartActivity.this,
                                MainActivity.class);
                        main.putExtra("updateCode", updateCode);
                        main.putExtra("update", strUpdate);
                        main.putExtra("updateMsg", strUpdateMsg);
                        main.putExtra("updateName", strUpdateName);
                        startActivity(main);
                        finish();
                    } else {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                        Intent intent = new Intent(StartActivity.this,
                                LoginActivity.class);
                        // This path is the only one that adds a "login" extra, set to "1".
                        intent.putExtra("login", "1");
                        intent.putExtra("updateCode", updateCode);
                        intent.putExtra("update", strUpdate);
                        intent.putExtra("updateMsg", strUpdateMsg);
                        intent.putExtra("updateName", strUpdateName);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }).start();

    }


    private void initView() {
        tvCode = (TextView) findViewById(R.id.tv_code);
        // If getAppInfo fails it returns null, and the label then reads "version null".
        tvCode.setText("version " + getAppInfo());
        llytBg = (LinearLayout) findViewById(R.id.llyt_bg);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        Log.e("rr", "str-----------------" + str);
        // The background is swapped only when today's date, formatted as year-month-day, equals
        // one of three fixed strings. On any other day the layout's own background stays.
        if (str.equals("2015-09-26")) {
            llytBg.setBackgroundResource(R.drawable.ic_indiana_2);
        }
        if (str.equals("2015-09-27")) {
            llytBg.setBackgroundResource(R.drawable.ic_zhongqiu);
        }
        if (str.equals("2015-10-01")) {
            llytBg.setBackgroundResource(R.drawable.ic_shiyi);
        }
        // Fades the background from 30% to full opacity over 1.5 seconds.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        llytBg.startAnimation(animation);
        // Preferences are opened before the request is sent and before onStart's thread reads
        // them.
        sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
        Log.e("rr", "get---------------------" + getAppCode());
        // Sends the installed version code as a string, which is "0" when the lookup fails.
        getByAsyncHttpClientPost(String.valueOf(getAppCode()));
    }

    protected void onPause() {
        super.onPause();
        // JPushInterface is told about pause and resume so it can follow this screen's lifecycle.
        JPushInterface.onPause(StartActivity.this);
    }

    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(StartActivity.this);
    }

    /**
     * Returns the installed versionName, or null if any exception occurs during the lookup.
     */
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }

    // 得到版本号
    private int getAppCode() {
        // Returns the installed versionCode, or 0 on any exception. The same value is sent to the
        // server and also used as the fallback updateCode that means "nothing newer".
        try {
            String pkName = this.getPackageName();
            int versionCode = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionCode;
            return versionCode;
        } catch (Exception e) {
        }
        return 0;
    }


    //异步client的post请求
    private void getByAsyncHttpClientPost(String strCode) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", strCode);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            // The handler is created on the main thread, so its callbacks run there and can show
            // toasts directly.
            RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // Only status 200 is parsed. Any other code just shows that code in a toast
                    // and leaves the update fields unchanged.
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("rr", "str--" + str);

                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            if (strState.equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // A "result" of "1" means a newer version exists, and the nested
                                // "version" object supplies its code, URL, content and name. Any
                                // other result is treated as being up to date.
                                if (object.getString("result").equals("1")) {
                                    JSONObject obj = object.getJSONObject("version");
                                    updateCode = Integer.valueOf(obj.getString("versionCode"));
                                    strUpdate = obj.getString("url");
                                    strUpdateMsg = obj.getString("content");
                                    strUpdateName = obj.getString("name");
                                } else {
                                    // The installed code is used here, so a receiver comparing
                                    // updateCode with the installed version sees no difference.
                                    updateCode = getAppCode();
                                    strUpdate = "";
                                    strUpdateMsg = "";
                                    strUpdateName = "";
                                }
                            } else if (strState.equals("error")) {
                                // An "error" state only shows the server's message; the update
                                // fields keep their previous values.
                                Toast.makeText(StartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(StartActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(StartActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                    // On network failure the fields are reset exactly as in the "nothing newer"
                    // case, so the next screen sees no update.
                    updateCode = getAppCode();
                    strUpdate = "";
                    strUpdateMsg = "";
                    strUpdateName = "";
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON body or the entity fails; in that case no request is
            // sent and the fields keep their initial values.
            e.printStackTrace();
        }

    }


}
