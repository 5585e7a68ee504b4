/*
 * Edits one field of the signed-in user's profile, chosen by the launch extra mode: nickName, sex,
 * hobby or introduction. initView reads every profile value from the User shared preferences;
 * isShow reveals the matching input section and setInfo fills it in. The right header button calls
 * save, which takes the edited value and posts the whole profile to updateUser. When the server
 * answers result "1", the new value is put into the launching intent and returned with a per-mode
 * result code, and the screen closes.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class UpdateUserInfoActivity extends Activity implements View.OnClickListener
{
    private LinearLayout llytLeft = null;
    private LinearLayout llytRight = null;
    private TextView tvTitle = null;
    /**
     * The mode must be non-null, because isShow, setInfo, save and the reply handler all call
     * equals on it. A value outside the four known modes shows no section and makes save do
     * nothing.
     */
    private String strTitle = "";
    private String strMode = "";
    
    private String strUrl = "updateUser";

    private LinearLayout llytSex = null;
    private LinearLayout llytHobby = null;
    private LinearLayout llytNickName = null;

    private EditText edtNickName = null;

    /**
     * Profile values sent in every update. Only the one matching the mode is changed here; the
     * rest are posted back exactly as read from preferences.
     */
    private String strIntroduction = "";
    private String strUserName = "";
    private String strNickName = "";
    private String strSex = "";
    private String strBirthday = "";
    private String strLocation = "";
    private String strHobby = "";
    private String strUserId = "";
    
    /**
     * Kept so the reply handler can add the new value to the launching intent and pass it back as
     * result data; the original extras such as title and mode travel back with it.
     */
    private Intent intent = null;

    private ImageView ivBoy = null;
    private ImageView ivGirl = null;
    private LinearLayout llytBoy = null;
    private LinearLayout llytGirl = null;
    private EditText edtInterest = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        initView();
        initEvent();
    }
    
    private void initEvent()
    {
        llytLeft.setOnClickListener(this);
        llytRight.setOnClickListener(this);
        llytBoy.setOnClickListener(this);
        llytGirl.setOnClickListener(this);
    }
    
    private void initView()
    {
        intent = getIntent();
        strTitle = intent.getStringExtra("title");
        strMode = intent.getStringExtra("mode");
        
        llytLeft = (LinearLayout)findViewById(R.id.llyt_left);
        llytRight = (LinearLayout)findViewById(R.id.llyt_right);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(strTitle);

        llytSex = (LinearLayout)findViewById(R.id.llyt_sex);
        llytHobby = (LinearLayout)findViewById(R.id.llyt_hobby);
        llytNickName = (LinearLayout)findViewById(R.id.llyt_nick_name);

        edtNickName = (EditText)findViewById(R.id.edt_nick_name);

        ivBoy = (ImageView)findViewById(R.id.iv_boy);
        ivGirl = (ImageView)findViewById(R.id.iv_girl);
        llytBoy = (LinearLayout)findViewById(R.id.llyt_boy);
        llytGirl = (LinearLayout)findViewById(R.id.llyt_girl);
        edtInterest = (EditText)findViewById(R.id.edt_interest);
        
        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        // 使用getString方法获得value，注意第2个参数是value的默认值
        strIntroduction = sharedPreferences.getString("introduction", "0");
        strUserName = sharedPreferences.getString("phone", "");
        strNickName = sharedPreferences.getString("name", "");
        strSex = sharedPreferences.getString("sex", "");
        // A missing introduction, birthday, address or hobbies entry falls back to "0", while
        // name, sex and userId fall back to empty. A profile with none of these stored therefore
        // posts those four fields as "0".
        strBirthday = sharedPreferences.getString("birthday", "0");
        strLocation = sharedPreferences.getString("address", "0");
        strHobby = sharedPreferences.getString("hobbies", "0");
        strUserId = sharedPreferences.getString("userId", "");
        
        // Both calls run after the preferences are read, because setInfo prefills the inputs from
        // those values.
        isShow(strMode);
        setInfo(strMode);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.llyt_left:
                finish();
                break;
            // Tapping a row moves the check mark and updates strSex at once; nothing is sent until
            // the right button triggers save.
            case R.id.llyt_boy:
                ivBoy.setVisibility(View.VISIBLE);
                ivGirl.setVisibility(View.GONE);
                
                strSex = "男";
                break;
            case R.id.llyt_girl:
                ivBoy.setVisibility(View.GONE);
                ivGirl.setVisibility(View.VISIBLE);
                
                strSex = "女";
                break;
            case R.id.llyt_right:
                save(strMode);
                break;
            default:
                break;
        }
    }
    
    /**
     * 
     * @Description: 显示哪个视图
     * @param strMode
     */
    private void isShow(String strMode)
    {
        // Every section is hidden first, so exactly one ends up visible, or none for an unknown
        // mode. hobby and introduction share one section and the edtInterest field.
        llytSex.setVisibility(View.GONE);
        llytHobby.setVisibility(View.GONE);
        llytNickName.setVisibility(View.GONE);
        
        if (strMode.equals("nickName"))
        {
            llytNickName.setVisibility(View.VISIBLE);
        }
        else if (strMode.equals("hobby") || strMode.equals("introduction"))
        {
            llytHobby.setVisibility(View.VISIBLE);
        }
        else if (strMode.equals("sex"))
        {
            llytSex.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 
     * @Description: 显示设置的信息
     * @param strMode
     */
    private void setInfo(String strMode)
    {
        if (strMode.equals("nickName"))
        {
            edtNickName.setText(strNickName);
        }
        else if (strMode.equals("sex"))
        {
            // Any stored sex other than the boy value, including an empty one, marks the girl row.
            // strSex still keeps its stored value until a row is tapped, so saving without a tap
            // posts the stored value unchanged.
            ivBoy.setVisibility(View.GONE);
            ivGirl.setVisibility(View.GONE);
            if (strSex.equals("男"))
            {
                ivBoy.setVisibility(View.VISIBLE);
            }
            else
            {
                ivGirl.setVisibility(View.VISIBLE);
            }
        }
        else if (strMode.equals("hobby"))
        {
            // The hint is the only thing that tells the user which value the shared field is
            // editing, since both modes use edtInterest.
            edtInterest.setHint("兴趣爱好");
            edtInterest.setText(strHobby);
        }
        else if (strMode.equals("introduction"))
        {
            edtInterest.setHint("个性签名");
            edtInterest.setText(strIntroduction);
        }
    }

    /**
     * 
     * @Description: 保存信息
     * @param strMode
     */
    private void save(String strMode)
    {
        // Only the edited value is read from its field; sex is already in strSex from onClick.
        // Each branch posts all seven fields, so the server receives the full profile every time.
        if (strMode.equals("nickName"))
        {
            strNickName = edtNickName.getText().toString();
            getByAsyncHttpClientPost(strUserId, strNickName, strSex, strIntroduction, strLocation, strHobby, strBirthday);
        }
        else if (strMode.equals("sex"))
        {
            getByAsyncHttpClientPost(strUserId, strNickName, strSex, strIntroduction, strLocation, strHobby, strBirthday);
        }
        else if (strMode.equals("hobby"))
        {
            strHobby = edtInterest.getText().toString();
            getByAsyncHttpClientPost(strUserId, strNickName, strSex, strIntroduction, strLocation, strHobby, strBirthday);
        }
        else if (strMode.equals("introduction"))
        {
            strIntroduction = edtInterest.getText().toString();
            getByAsyncHttpClientPost(strUserId, strNickName, strSex, strIntroduction, strLocation, strHobby, strBirthday);
        }
    }
    
    /**
     * 异步POST请求
     */
    private void getByAsyncHttpClientPost(String strUserId, final String strName, final String strSex, final String strIntroduction,
            String strAddress, String strHobbies, String strBirthday)
    {
        Log.e("rr", "strUserId------------------" + strUserId);
        Log.e("rr", "strName------------------" + strName); 
        Log.e("rr", "strSex------------------" + strSex);
        Log.e("rr", "strIntroduction------------------" + strIntroduction + "***");
        Log.e("rr", "strAddress------------------" + strAddress + "afasf");
        Log.e("rr", "strHobbies------------------" + strHobbies + "asda");
        Log.e("rr", "strBirthday------------------" + strBirthday + "asdfdf");

        try
        {
            // 请求json数据
            JSONObject jsonObject = new JSONObject();
            // The server's key for the nickname is name and for the location is address; all seven
            // keys are always present in the body.
            jsonObject.put("userid", strUserId);
            jsonObject.put("name", strName);
            jsonObject.put("sex", strSex);
            jsonObject.put("introduction", strIntroduction);
            jsonObject.put("address", strAddress);
            jsonObject.put("hobbies", strHobbies);
            jsonObject.put("birthday", strBirthday);

            // 解决数据乱码问题
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            // 设置请求及参数json数据
            RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // Reached only for 2xx codes. On 200, state "success" with data.result "1"
                    // counts as saved, any other result gives a failure toast, state "error"
                    // toasts the server msg, and other states do nothing.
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
                                String strResult = jsonObjectData.getString("result");
                                if (strResult.equals("1"))
                                {
                                    // The result code depends on the mode: nickName 0x01, sex
                                    // 0x02, hobby 0x03, introduction 0x04, each with the new value
                                    // under its own extra key. strMode here is the field, since
                                    // this method has no mode parameter.
                                    if (strMode.equals("nickName"))
                                    {
                                        intent.putExtra("nickName", strName);
                                        setResult(0x01, intent);
                                    }
                                    else if (strMode.equals("sex"))
                                    {
                                        intent.putExtra("sex", strSex);
                                        setResult(0x02, intent);
                                    }
                                    else if (strMode.equals("hobby"))
                                    {
                                        intent.putExtra("hobby", strHobbies);
                                        setResult(0x03, intent);
                                    }
                                    else if (strMode.equals("introduction"))
                                    {
                                        intent.putExtra("introduction", strIntroduction);
                                        setResult(0x04, intent);
                                    }

                                    finish();
                                    // finish only schedules the close, so the success toast still
                                    // appears.
                                    Toast.makeText(UpdateUserInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(UpdateUserInfoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (strState.equals("error"))
                            {
                                Toast.makeText(UpdateUserInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(UpdateUserInfoActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    Toast.makeText(UpdateUserInfoActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (UnsupportedEncodingException e)
        {
            // Either exception means no request was sent, and the screen stays open without any
            // message to the user.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
}
