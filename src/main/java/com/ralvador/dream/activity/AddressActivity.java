/*
 * Lets the user view, create and edit one shipping address through a server API. On creation it
 * reads the user id from the "User" preferences and posts it to the lookup endpoint; a non-empty
 * reply fills the str fields, marks that an address exists and switches to display mode. The
 * isShow flag together with isShow() swaps the screen between EditText inputs and read-only
 * TextViews, and the right header button flips it. Saving checks the inputs, then posts them to
 * the create endpoint while isAddress is false or to the update endpoint once it is true, each
 * behind a loading dialog that the response callbacks dismiss.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressActivity extends Activity implements View.OnClickListener{

    /**
     * The left header closes the screen; the right header holds only the code-built "修改" label and
     * toggles between edit and display mode.
     */
    private LinearLayout llytLeft = null, llytRight = null;

    private TextView tvTitle = null;

    /**
     * Endpoint used by the save request, which initSave calls once every field is filled and no
     * address has been saved yet.
     */
    private String strUrl = "sendAddress";

    private SharedPreferences sp = null;

    /**
     * Read once in initView; if nothing is stored it stays "" and is still sent as "userid" in
     * every request.
     */
    private String strUserId = "";

    private TextView tvSave = null;

    private EditText edtTrueName = null;//真实姓名

    private EditText edtTelephone = null;//手机号码

    private EditText edtPhone = null;//座机号码

    private EditText edtAddress = null;//详细地址

    /**
     * Created only in initSave, so it is null during the initial lookup; that is why every
     * callback checks it for null before dismissing.
     */
    private Dialog dialog = null;

    /**
     * Its text comes back from SXQActivity via onActivityResult and is read by initSave as the
     * area; an empty text means no region has been picked.
     */
    private TextView tvSXQ = null;//省份 地区 城市 编辑

    private TextView tvModification = null;//修改

    private TextView tvTrueName = null,tvTelephone = null,
                     tvPhone = null,tvAddress = null,tvSXQNull = null;//显示

    /**
     * Shared buffer between the network replies, initSave and isShow(); strTelephone holds the
     * mobile number (from edtTelephone) and strPhone the landline (from edtPhone).
     */
    private String strTrueName = null,strTelephone = null, strPhone = null,strAddress =null,
                   strSXQNull = null;//显示

    /**
     * True while the inputs are editable and saving is allowed; isShow() flips it on every call,
     * so it starts in edit state until the first toggle.
     */
    private boolean isShow = true;

    /**
     * Set to true after the lookup finds an address or a create succeeds, and never set back to
     * false in this class.
     */
    private boolean isAddress = false;//已有收货地址 修改/无 保存

    private String strUrlAddress = "findSendAddress";//获取收货地址

    private String strUrlUpdate = "updateSendAddress";//修改收货地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initView();
        initEvent();
    }

    private void initEvent() {
        llytLeft.setOnClickListener(this);
        llytRight.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvSXQ.setOnClickListener(this);
    }

    private void initView() {
        llytLeft = (LinearLayout)findViewById(R.id.llyt_left);
        llytRight = (LinearLayout)findViewById(R.id.llyt_right);

        sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
        strUserId = sp.getString("userId", "");

        tvSave = (TextView)findViewById(R.id.tv_save);

        edtTrueName = (EditText)findViewById(R.id.edt_true_name);
        edtTelephone = (EditText)findViewById(R.id.edt_telephone);
        edtPhone = (EditText)findViewById(R.id.edt_phone);
        edtAddress = (EditText)findViewById(R.id.edt_address);
        tvSXQ = (TextView)findViewById(R.id.tv_sxq);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText("收货地址");

        //显示
        tvTrueName = (TextView)findViewById(R.id.tv_true_name);
        tvTelephone = (TextView)findViewById(R.id.tv_telephone);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvSXQNull = (TextView)findViewById(R.id.tv_sxq_null);

        //动态修改
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvModification = new TextView(this);
        tvModification.setLayoutParams(lp);
        tvModification.setText("修改");
        tvModification.setTextSize(14);
        tvModification.setTextColor(getResources().getColor(R.color.com_theme));

        llytRight.setVisibility(View.VISIBLE);
        // Clearing first ensures the right header contains only this label, whatever the layout
        // placed there.
        llytRight.removeAllViews();
        llytRight.addView(tvModification);

        // This lookup runs without a loading dialog, since dialog is still null at this point.
        getByAsyncHttpClientPost(strUserId);//进入收货地址请求网络查看有没有收货地址 有-显示/无显示空

    }

    /**
     *  btn事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llyt_left:
                finish();
                break;
            case R.id.tv_save:
                initSave();
                break;
            case R.id.tv_sxq://出入编辑
                Intent sxq = new Intent(this,SXQActivity.class);
                // Request code 1 is the one onActivityResult checks to pick up the chosen region.
                startActivityForResult(sxq,1);
                break;
            case R.id.llyt_right://修改
                isShow();
                break;
        }
    }

    /**
     * Copies all inputs into the shared str fields first, so both the request and a later isShow()
     * refresh use the same values.
     */
    private void initSave() {
        strTrueName= edtTrueName.getText().toString();
        strTelephone= edtTelephone.getText().toString();
        strPhone= edtPhone.getText().toString();
        strAddress= edtAddress.getText().toString();
        strSXQNull= tvSXQ.getText().toString();

        // In display mode (isShow false) the save button does nothing.
        if (isShow){
            //座机号码可不填
            if (strPhone.equals("")){
                // The landline is sent and later shown as a single space instead of an empty
                // string.
                strPhone= " ";
            }
            // Checks run in order and only the first missing field is reported; for example, with
            // name and mobile both empty, only the name message appears.
            if (strTrueName.equals("")){
                Toast.makeText(this,"真实姓名不能为空",Toast.LENGTH_SHORT).show();
            }else if (strTelephone.equals("")){
                Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
            }else if (strAddress.equals("")){
                Toast.makeText(this,"地址不能为空",Toast.LENGTH_SHORT).show();
            }else if (strSXQNull.equals("")){
                Toast.makeText(this,"请选择省市",Toast.LENGTH_SHORT).show();
            }else {
                //设置加载动画
                dialog = StyleDialog.createLoadingDialog(this, "加载中...");
                dialog.show();
                if (!isAddress){
                    // The mobile number is passed into the parameter named strPhone and the
                    // landline into strTelephone, so the request's "phone" key carries the mobile
                    // and "telephone" the landline.
                    getByAsyncHttpClientPost(strUserId,strTelephone,strPhone,strSXQNull,strAddress);
                }else {
                    getByAsyncHttpClientPostByUpdate(strUserId,strTelephone,strPhone,strSXQNull,strAddress);
                }
            }
        }
    }

    /**
     * 修改
     */
    private void getByAsyncHttpClientPostByUpdate(String strUserId,String strPhone,String strTelephone,String strArea,String strDetailedAddress) {
        // Builds the same body as the create request but posts it to the update endpoint; the name
        // is read from the strTrueName field rather than a parameter.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("userid", strUserId);
            jsonObject.put("name", strTrueName);//真实姓名
            jsonObject.put("phone",strPhone);//手机号
            jsonObject.put("telephone", strTelephone);///座机号
            jsonObject.put("area", strArea);//地区
            jsonObject.put("detailedAddress",strDetailedAddress);//详细地址

            // Encodes the JSON as UTF-8 so the Chinese text in the name, area and address goes out
            // intact.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            RestClient.post(this, strUrlUpdate, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            // 获取全部json字符串
                            JSONObject jsonObject = new JSONObject(str);
                            // 获取state属性
                            String strState = jsonObject.getString("state");
                            // 获取msg属性
                            String strMsg = jsonObject.getString("msg");

                            // Only the state values "success" and "error" are acted on; for
                            // "error" the server's msg is shown as the toast.
                            if (strState.equals("success")) {
                                // 如果成功了  获取data属性里面的数据再解析
                                JSONObject object = jsonObject.getJSONObject("data");
                                //进度条关闭
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // A result of "1" means the change was stored; setting isShow to
                                // true right before isShow() makes the toggle land in display mode
                                // whatever the current state.
                                if (object.getString("result").equals("1")){
                                    isShow = true;

                                    isShow();

                                    Toast.makeText(AddressActivity.this,"地址修改成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(AddressActivity.this,"地址修改失败",Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                //进度条关闭
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(AddressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        //进度条关闭
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The raw status is appended to the text; for example, a 204 reply shows
                        // "statusCode204".
                        Toast.makeText(AddressActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    //进度条关闭
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AddressActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断有没有收货地址
     */
    private void getByAsyncHttpClientPost(String strUserId) {
        // Posts only the user id; the reply decides whether the screen opens with a saved address
        // or stays empty.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("userid", strUserId);

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            RestClient.post(this, strUrlAddress, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            // 获取全部json字符串
                            JSONObject jsonObject = new JSONObject(str);
                            // 获取state属性
                            String strState = jsonObject.getString("state");
                            // 获取msg属性
                            String strMsg = jsonObject.getString("msg");

                            if (strState.equals("success")) {
                                // 如果成功了  获取data属性里面的数据再解析
                                JSONObject object = jsonObject.getJSONObject("data");
                                // The address sits under data.findSendAddress; an object with no
                                // keys means the user has none yet.
                                JSONObject objectFind = object.getJSONObject("findSendAddress");
                                if (objectFind.length() == 0){
                                    //没有收货地址 清空字段
                                    strTrueName = "";
                                    strPhone = "";
                                    strTelephone = "";
                                    strSXQNull = "";
                                    strAddress = "";
                                }else {
                                    //显示
                                    strTrueName = objectFind.getString("name");
                                    // The keys cross over here: "telephone" (landline) goes into
                                    // strPhone and "phone" (mobile) into strTelephone, matching
                                    // how initSave filled them.
                                    strPhone = objectFind.getString("telephone");
                                    strTelephone = objectFind.getString("phone");
                                    strSXQNull = objectFind.getString("area");
                                    strAddress = objectFind.getString("detailedAddress");

                                    tvTrueName.setText(strTrueName);
                                    tvTelephone.setText(strTelephone);
                                    tvPhone.setText(strPhone);
                                    tvSXQNull.setText(strSXQNull);
                                    tvAddress.setText(strAddress);
                                    isAddress = true;
                                    // A saved address opens in display mode.
                                    isShow = true;
                                    isShow();
                                }
                            } else if (strState.equals("error")) {
                                //进度条关闭
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(AddressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        //进度条关闭
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(AddressActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    //进度条关闭
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AddressActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     * @param strUserId
     * @param strPhone
     * @param strTelephone
     * @param strArea
     * @param strDetailedAddress
     */
    private void getByAsyncHttpClientPost(String strUserId,String strPhone,String strTelephone,String strArea,String strDetailedAddress) {
        // Creates a new address; apart from the endpoint it differs from the update request only
        // in marking isAddress on success.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("userid", strUserId);
            jsonObject.put("name", strTrueName);//真实姓名
            jsonObject.put("phone",strPhone);//手机号
            jsonObject.put("telephone", strTelephone);///座机号
            jsonObject.put("area", strArea);//地区
            jsonObject.put("detailedAddress",strDetailedAddress);//详细地址

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            RestClient.post(this, strUrl, stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            // 获取全部json字符串
                            JSONObject jsonObject = new JSONObject(str);
                            // 获取state属性
                            String strState = jsonObject.getString("state");
                            // 获取msg属性
                            String strMsg = jsonObject.getString("msg");

                            if (strState.equals("success")) {
                                // 如果成功了  获取data属性里面的数据再解析
                                JSONObject object = jsonObject.getJSONObject("data");
                                //进度条关闭
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                if (object.getString("result").equals("1")){
                                    // From now on saves go to the update endpoint instead of
                                    // creating a second address.
                                    isAddress = true;
                                    isShow = true;

                                    isShow();

                                    Toast.makeText(AddressActivity.this,"地址修改成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(AddressActivity.this,"地址修改失败",Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                //进度条关闭
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(AddressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        //进度条关闭
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(AddressActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    //进度条关闭
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AddressActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 通过  返回号 返回数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 is handled; any other combination leaves the
        // region text unchanged.
        switch (requestCode){
            case 1:
                switch (resultCode){
                    case 1://返回省市区地址
                        // The picked province/city/district arrives as one string under "address"
                        // and becomes the area that initSave sends.
                        String strAddress = data.getStringExtra("address");
                        tvSXQ.setText(strAddress);
                        break;
                }
                break;
        }
    }

    /**
     * Refreshes both the inputs and the display views from the str fields before toggling, so
     * either mode shows the same values; with isShow true it switches to display and clears the
     * flag, otherwise it switches to editing and sets it.
     */
    public void isShow(){

        edtTrueName.setText(strTrueName);
        edtTelephone.setText(strTelephone);
        edtPhone.setText(strPhone);
        tvSXQ.setText(strSXQNull);
        edtAddress.setText(strAddress);

        tvTrueName.setText(strTrueName);
        tvTelephone.setText(strTelephone);
        tvPhone.setText(strPhone);
        tvSXQNull.setText(strSXQNull);
        tvAddress.setText(strAddress);
        if (isShow){
            isShow = false;
            //显示
            edtTrueName.setVisibility(View.GONE);
            edtTelephone.setVisibility(View.GONE);
            edtPhone.setVisibility(View.GONE);
            edtAddress.setVisibility(View.GONE);
            tvSXQ.setVisibility(View.GONE);

            tvTrueName.setVisibility(View.VISIBLE);
            tvTelephone.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.VISIBLE);
            tvSXQNull.setVisibility(View.VISIBLE);

        }else {
            isShow = true;
            //编辑
            edtTrueName.setVisibility(View.VISIBLE);
            edtTelephone.setVisibility(View.VISIBLE);
            edtPhone.setVisibility(View.VISIBLE);
            edtAddress.setVisibility(View.VISIBLE);
            tvSXQ.setVisibility(View.VISIBLE);

            tvTrueName.setVisibility(View.GONE);
            tvTelephone.setVisibility(View.GONE);
            tvPhone.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            tvSXQNull.setVisibility(View.GONE);
        }
    }
}
