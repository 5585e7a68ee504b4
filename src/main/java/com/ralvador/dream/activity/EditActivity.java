/*
 * Shows an edit screen with a title, a text box, a submit button and a back area, and sends clicks
 * on the button and the back area through one onClick. onCreate inflates the layout, then initView
 * looks up the views and sets the title before initEvent attaches the listeners, so the listener
 * step needs the fields filled first. getByAsyncHttpClientPost sends the user id, name, sex,
 * introduction and address as one JSON body to the updateUser endpoint through RestClient. It
 * reports the reply in a short toast.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户信息
 */
public class EditActivity extends Activity implements View.OnClickListener {

    /**
     * Endpoint name passed to RestClient.post as the request path for the profile update.
     */
    private String strUrl = "updateUser";
    private LinearLayout llytLeft = null;
    private TextView tvTitle = null;

    private EditText edtContent = null;
    private Button btnSumbit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // initView must run before initEvent, because the listeners are set on fields that stay
        // null until findViewById fills them.
        initView();
        initEvent();
    }

    /**
     * 监听事件
     */
    private void initEvent() {
        llytLeft.setOnClickListener(this);
        btnSumbit.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);


        btnSumbit = (Button) findViewById(R.id.btn_submit);
        edtContent = (EditText) findViewById(R.id.edt_content);
        tvTitle.setText(getResources().getString(R.string.edit));
    }

    /**
     * 获取数据
     *
     * @param strUserId       userid
     * @param strName         用户昵称
     * @param strSex          用户性别
     * @param strIntroduction 自我介绍
     * @param strAddress      所在地区
     */
    private void getByAsyncHttpClientPost(String strUserId, String strName, String strSex, String strIntroduction, String strAddress) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", strUserId);
            jsonObject.put("name", strName);
            jsonObject.put("sex", strSex);
            jsonObject.put("introduction", strIntroduction);
            jsonObject.put("address", strAddress);
            // The body is encoded as UTF-8 so that non-ASCII names, introductions and addresses go
            // out intact. An UnsupportedEncodingException from this constructor is caught at the
            // end of the method, and then no request is sent.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // AsyncHttpResponseHandler can call onSuccess for any 2xx code, so a code such
                    // as 204 falls to the else branch and only shows the number in a toast.
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            // Expected reply shape: state and msg at the top level, and on success
                            // a data object whose result is the string "1" when the update took
                            // effect. For example, {state:"success", data:{result:"1"}} shows 操作成功
                            // and result "0" shows 操作失败. A state other than success or error shows
                            // nothing.
                            if (strState.equals("success")) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                String strResult = obj.getString("result");
                                if (strResult.equals("1")) {
                                    Toast.makeText(EditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(EditActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                Toast.makeText(EditActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing state, msg, data or result key lands here and is only
                            // printed, so the user sees no toast.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(EditActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx codes both reach onFailure and show the same
                    // message, whatever the status.
                    Toast.makeText(EditActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initEvent send clicks here.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;

            case R.id.llyt_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 提交数据
     *
     */
    private void submit() {
        String strContent = edtContent.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
