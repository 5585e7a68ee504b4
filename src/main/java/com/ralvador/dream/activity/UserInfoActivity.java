/*
 * Shows and edits the signed-in user's profile. On start it reads the cached profile from the
 * "User" SharedPreferences into the text views and loads the avatar through ImageLoader. Tapping
 * an editable row opens UpdateUserInfoActivity with request code 0, and onActivityResult writes
 * the returned value to preferences and to the screen, choosing the field by result code. Tapping
 * the avatar opens an image picker; the picked picture is recompressed, saved and posted to
 * updateUserPortrait, and on success a second post to getUserInfo refreshes the views and stores
 * the server's time. The back row hands isRefresh to the caller.
 */
package com.ralvador.dream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.dream.R;
import com.ralvador.dream.bean.AppUsers;
import com.ralvador.dream.http.RestClient;
import com.ralvador.dream.util.MD5Util;
import com.ralvador.dream.util.PictureUtil;
import com.ralvador.dream.widget.StyleDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 1.获取用户信息
 * 2.修改个性签名、昵称、性别、生日、所在地、爱好
 * 3.更新头像
 * */
public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Shared ImageLoader instance, set in initView and used with options by showUserInfo and
     * initData to draw the avatar.
     */
    private ImageLoader imageLoader;
    private LinearLayout llytLeft = null;
    private TextView tvTitle = null;
    private LinearLayout llytUserImg = null;
    private LinearLayout llytIntroduction = null;
    private LinearLayout llytNickName = null;
    private LinearLayout llytSex = null;
    private LinearLayout llytBirthday = null;
    private LinearLayout llytLocation = null;
    private LinearLayout llytHobby = null;
    private ImageView ivUserImg = null;
    private TextView tvIntroduction = null;
    private TextView tvUserName = null;
    private TextView tvNickName = null;
    private TextView tvSex = null;
    private TextView tvBirthday = null;
    private TextView tvLocation = null;
    private TextView tvHobby = null;
    /**
     * These mirror the cached preference values. strUserName is filled from the "phone" key, not
     * from a name key.
     */
    private String strIntroduction = "";
    private String strUserName = "";
    private String strNickName = "";
    private String strSex = "";
    private String strBirthday = "";
    private String strLocation = "";
    private String strHobby = "";

    /**
     * Both are created in showUserInfo, which initView calls during onCreate, so onActivityResult
     * can rely on editor being non-null.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Holds "0" until any result arrives for request 0 or REQUEST_IMAGE, then "1". It is set
     * before resultCode is checked, so a cancelled edit or pick also sets it.
     */
    private String isRefresh = "0";

    /**
     * One loading dialog shared by save and both network callbacks. Each dismisses it only when it
     * is non-null and showing, so several paths may try without harm.
     */
    private Dialog dialog = null;
    /**
     * Picker results come back under 2, and profile edits under 0, which is how onActivityResult
     * tells them apart.
     */
    private static final int REQUEST_IMAGE = 2;
    private ArrayList<String> mSelectPath;
    /**
     * Both lists are cleared at the start of each pick, so only that pick's pictures are uploaded.
     */
    private List<File> listFile = null;
    /**
     * Parallel to listFile: entry i is the form field name for file i, so the two lists must be
     * added to together.
     */
    private List<String> listMD5 = null;
    /**
     * Relative endpoint names passed to RestClient.post for the avatar upload and the profile
     * fetch.
     */
    private String strUrl = "updateUserPortrait";
    private String strUrlUser = "getUserInfo";
    /**
     * Both are overwritten in showUserInfo. A missing "time" key turns strTime from "0" into "",
     * and that "" is what getUserInfo later receives.
     */
    private String strUserId = "";
    private String strTime = "0";

    private DisplayImageOptions options = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views after
        // setContentView.
        setContentView(R.layout.activity_user_info);

        // initView must run first: initEvent registers listeners on the views it looks up, and
        // reversing the order would call setOnClickListener on null.
        initView();
        initEvent();
    }

    /*
     * 初始化事件
     * */
    private void initEvent() {
        // Every row shares this activity as its listener, and onClick dispatches on the clicked
        // view's id.
        llytLeft.setOnClickListener(this);
        llytUserImg.setOnClickListener(this);
        llytIntroduction.setOnClickListener(this);
        llytNickName.setOnClickListener(this);
        llytSex.setOnClickListener(this);
        llytBirthday.setOnClickListener(this);
        llytLocation.setOnClickListener(this);
        llytHobby.setOnClickListener(this);
    }

    /*
     * 初始化控件
     * */
    private void initView() {
        imageLoader = ImageLoader.getInstance();
        // Shows fixed drawables for an empty URI or a failed load, caches in memory and on disk,
        // leaves the image unscaled, decodes as RGB_565 and waits 100 ms before loading.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty_1028)
                .showImageOnFail(R.drawable.ic_error_1028).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100).build();

        llytLeft = (LinearLayout) findViewById(R.id.llyt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llytUserImg = (LinearLayout) findViewById(R.id.llyt_user_img);
        llytIntroduction = (LinearLayout) findViewById(R.id.llyt_introduction);
        llytNickName = (LinearLayout) findViewById(R.id.llyt_nick_name);
        llytSex = (LinearLayout) findViewById(R.id.llyt_sex);
        llytBirthday = (LinearLayout) findViewById(R.id.llyt_birthday);
        llytLocation = (LinearLayout) findViewById(R.id.llyt_location);
        llytHobby = (LinearLayout) findViewById(R.id.llyt_hobby);
        ivUserImg = (ImageView) findViewById(R.id.iv_user_img);
        tvIntroduction = (TextView) findViewById(R.id.tv_introduction);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvHobby = (TextView) findViewById(R.id.tv_hobby);

        // Created once and cleared at the start of each save, so repeated picks reuse the same
        // lists.
        listFile = new ArrayList<File>();
        listMD5 = new ArrayList<String>();

        tvTitle.setText(getResources().getString(R.string.user_info));

        // Runs last because it needs the text views, imageLoader and options set above.
        showUserInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_left:
                // Returns the launching intent with a "refresh" extra of "0" or "1" under result
                // code 1, not RESULT_OK, then closes.
                Intent intent = getIntent();
                intent.putExtra("refresh", isRefresh);
                setResult(1, intent);
                finish();
                break;
            case R.id.llyt_user_img:
                // Opens the picker. The result returns to onActivityResult under REQUEST_IMAGE.
                showAlbum();
                break;
            case R.id.llyt_nick_name://昵称
                // Each editable row opens the same editor with a display title and a mode key. All
                // use request code 0, so the editor's result code alone decides which field is
                // updated.
                Intent nickName = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                nickName.putExtra("title", "昵称");
                nickName.putExtra("mode", "nickName");
                startActivityForResult(nickName, 0);

                break;
            case R.id.llyt_sex://性别
                Intent sex = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                sex.putExtra("title", "性别");
                sex.putExtra("mode", "sex");
                startActivityForResult(sex, 0);

                break;
            case R.id.llyt_birthday://生日
                Intent birthday = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                // onActivityResult handles result codes 1 to 4 only, for nickname, sex, hobby and
                // introduction. Whatever comes back from the birthday or location editor falls to
                // the default case and changes neither preferences nor views here.
                birthday.putExtra("title", "生日");
                birthday.putExtra("mode", "birthday");
                startActivityForResult(birthday, 0);

                break;
            case R.id.llyt_location://所在地
                Intent location = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                location.putExtra("title", "所在地");
                location.putExtra("mode", "location");
                startActivityForResult(location, 0);

                break;
            case R.id.llyt_hobby://爱好
                Intent hobby = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                hobby.putExtra("title", "爱好");
                hobby.putExtra("mode", "hobby");
                startActivityForResult(hobby, 0);

                break;
            case R.id.llyt_introduction://个性签名
                Intent introduction = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
                introduction.putExtra("title", "个性签名");
                introduction.putExtra("mode", "introduction");
                startActivityForResult(introduction, 0);

                break;
            default:
                break;
        }
    }

    /*
     * 从本地读取用户信息
     * */
    private void showUserInfo() {
        // A private preferences file named "User". Each key below defaults to "" when absent.
        sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        strIntroduction = sharedPreferences.getString("introduction", "");
        strUserName = sharedPreferences.getString("phone", "");
        strNickName = sharedPreferences.getString("name", "");
        strSex = sharedPreferences.getString("sex", "");
        strBirthday = sharedPreferences.getString("birthday", "");
        strLocation = sharedPreferences.getString("address", "");
        strHobby = sharedPreferences.getString("hobbies", "");
        strUserId = sharedPreferences.getString("userId", "");
        strTime = sharedPreferences.getString("time", "");

        tvIntroduction.setText(strIntroduction);
        tvUserName.setText(strUserName);
        tvNickName.setText(strNickName);
        tvSex.setText(strSex);
        tvBirthday.setText(strBirthday);
        tvLocation.setText(strLocation);
        tvHobby.setText(strHobby);
        // The avatar URL comes from "userImg". When the key is absent the URI is empty, and
        // options then show ic_empty_1028.
        imageLoader.displayImage(sharedPreferences.getString("userImg", ""), ivUserImg, options);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Profile edit result. Result codes map as follows: 1 nickname to "name", 2 sex, 3 hobby
        // to "hobbies", 4 introduction. Each value is committed before the matching view is
        // updated.
        if (requestCode == 0) {
            isRefresh = "1";
            switch (resultCode) {
                // Only this result key differs from the preference key: "nickName" is stored under
                // "name", and in case 3 "hobby" is stored under "hobbies".
                case 1:
                    strNickName = data.getStringExtra("nickName");
                    editor.putString("name", strNickName);
                    editor.commit();
                    tvNickName.setText(strNickName);

                    break;
                case 2:
                    strSex = data.getStringExtra("sex");
                    editor.putString("sex", strSex);
                    editor.commit();
                    tvSex.setText(strSex);
                    break;
                case 3:
                    strHobby = data.getStringExtra("hobby");
                    editor.putString("hobbies", strHobby);
                    editor.commit();
                    tvHobby.setText(strHobby);
                    break;
                case 4:
                    strIntroduction = data.getStringExtra("introduction");
                    editor.putString("introduction", strIntroduction);
                    editor.commit();
                    tvIntroduction.setText(strIntroduction);
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_IMAGE) {
            // Picker result. Only RESULT_OK carries a path list, which comes back under
            // "select_result".
            isRefresh = "1";
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                save(mSelectPath);
            }
        }
    }

    /*
     * 显示相册
     * */
    private void showAlbum() {
        // The picker shows a camera entry and allows at most one picture, so the returned list
        // normally holds one path even in multi mode.
        Intent intent = new Intent(UserInfoActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    /*
     * 更新头像
     * */
    private void save(ArrayList<String> mSelectPath) {
        // The loading dialog stays up through the upload and is normally dismissed only when the
        // follow-up user info response is parsed, or earlier if a picked path fails or is null or
        // the upload or the follow-up fails.
        dialog = StyleDialog.createLoadingDialog(UserInfoActivity.this, "加载中...");
        // Shown before any file work, so the user sees progress during compression as well as the
        // upload.
        dialog.show();
        listFile.clear();
        listMD5.clear();
        // Each non-null path becomes one recompressed file and one key. A null path shows a toast
        // asking the user to take a photo first.
        for (int i = 0; i < mSelectPath.size(); i++) {
            if (mSelectPath.get(i) != null) {
                try {
                    File f = new File(mSelectPath.get(i));
                    Bitmap bm = PictureUtil.getSmallBitmap(mSelectPath.get(i));

                    // A new file in the album directory, named by the current time in
                    // milliseconds, receives the recompressed JPEG.
                    File imgFile = new File(PictureUtil.getAlbumDir(), System.currentTimeMillis()
                            + ".jpg");
                    FileOutputStream fos = new FileOutputStream(imgFile);
                    //将bitmap对象转化为文件输出流
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                    fos.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    //把bm中的数据读取到baos中
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    //获得byte数组
                    byte[] b = baos.toByteArray();
                    // The file and its key are added one after the other, keeping index i matched
                    // in both lists.
                    listFile.add(imgFile);
                    listMD5.add(MD5Util.getMD5String(b));

                } catch (Exception ex) {
                    // A failed path is logged and skipped. The upload below runs only when a
                    // picture was prepared.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e("rr", "error", ex);
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(UserInfoActivity.this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
            }
        }

        // Posts only when at least one picture was prepared. If none was, the dialog has already
        // been dismissed by a failure branch above.
        if (listFile.size() > 0) {
            getByAsyncHttpClientPost(listFile, listMD5);
        }
    }

    /*
    * 提交到服务器
    * */
    private void getByAsyncHttpClientPost(List<File> listFile, List<String> listMD5) {
        // Reads index 0, which is present because save calls this overload only when listFile is
        // non-empty.
        Log.e("rr", "listFile-------------------" + listFile.get(0));
        Log.e("rr", "listMD5-------------------" + listMD5.get(0));
        try {
            RequestParams params = new RequestParams();

            for (int i = 0; i < listFile.size(); i++) {
                // Each file is posted as a multipart part whose field name is its key string. For
                // example, one picture yields one part plus the "userid" field added below.
                params.put(listMD5.get(i), listFile.get(i));
            }

            params.put("userid", strUserId);

            RestClient.post(strUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A non-200 success status only shows a toast with the code.
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);

                            String strState = jsonObject.getString("state");
                            String strMsg = jsonObject.getString("msg");
                            // getString throws JSONException when "state" or "msg" is missing,
                            // which lands in the catch below.
                            if (strState.equals("success")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String strResult = data.getString("result");
                                // Result "1" means the upload was accepted. The dialog stays up
                                // while the chained getUserInfo call, sent with others "0" and the
                                // cached strTime, fetches the new avatar URL.
                                if (strResult.equals("1")) {
                                    Toast.makeText(UserInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                    getByAsyncHttpClientPost(strUserId, "0", strTime);
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(UserInfoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strState.equals("error")) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(UserInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(UserInfoActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(UserInfoActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   * 获取用户信息
   * */
    private void getByAsyncHttpClientPost(String strUserId, String strOthers, String strTime) {
        try {
            // The request body is a JSON object with userid, others and time, sent as a string
            // entity, not as form parameters.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", strUserId);
            jsonObject.put("others", strOthers);
            jsonObject.put("time", strTime);

            // StringEntity can throw UnsupportedEncodingException, and JSONObject.put can throw
            // JSONException. Both are caught at the end of this method.
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            // This overload passes this activity as context, unlike the upload call above.
            RestClient.post(this, strUrlUser, stringEntity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        String str = new String(responseBody);
                        Log.e("str", "str--" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);

                            String strMsg = jsonObject.getString("msg");
                            String strState = jsonObject.getString("state");

                            // The dialog is dismissed here, before the state check, so it closes
                            // on both success and error once the JSON has parsed.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (strState.equals("success")) {
                                // Every listed key is read with getString. If any is absent,
                                // JSONException aborts before initData and the views are not
                                // changed.
                                JSONObject objectData = jsonObject.getJSONObject("data");
                                JSONObject objectUser = objectData.getJSONObject("user");
                                AppUsers user = new AppUsers();
                                user.setTime(objectData.getString("time"));
                                user.setUserid(objectUser.getString("userid"));
                                user.setUserimg(objectUser.getString("userimg"));
                                user.setCreateDate(objectUser.getString("createDate"));
                                user.setIntroduction(objectUser.getString("introduction"));
                                user.setName(objectUser.getString("name"));
                                user.setPhone(objectUser.getString("phone"));
                                user.setSex(objectUser.getString("sex"));
                                user.setBirthday(objectUser.getString("birthday"));
                                user.setHobby(objectUser.getString("hobbies"));
                                user.setAddress(objectUser.getString("address"));
                                user.setUserintegeral(objectUser.getString("userintegral"));
                                user.setUserconcern(objectUser.getString("userconcern"));
                                user.setCouponCount(objectUser.getString("couponCount"));
                                user.setIsCoupon(objectUser.getString("isCoupon"));
                                user.setSystemMessage(objectUser.getString("systemMessage"));

                                // The built AppUsers is used only for display and for storing the
                                // time.
                                initData(user);

                            } else if (strState.equals("error")) {
                                Toast.makeText(UserInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(UserInfoActivity.this, "statusCode" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(UserInfoActivity.this, "网络连接失败，请检测网络！", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 保存信息并显示给用户
     * */
    private void initData(AppUsers user) {
        // Opens the same "User" file as showUserInfo, here with MODE_APPEND.
        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_APPEND);
        //  说明：获取SharedPreferences中的Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the server's time is persisted. The profile fields below update the views only, so
        // the next showUserInfo reads whatever the preferences held before.
        editor.putString("time", user.getTime());
        // 提交所有更改，返回boolean值
        editor.commit();

        // Draws the new avatar URL returned by the server, using the same options as the cached
        // load.
        imageLoader.displayImage(user.getUserimg(), ivUserImg, options);
        tvIntroduction.setText(user.getIntroduction());
        tvNickName.setText(user.getName());
        tvSex.setText(user.getSex());
        tvBirthday.setText(user.getBirthday());
        tvLocation.setText(user.getAddress());
        tvHobby.setText(user.getHobby());
    }
}
