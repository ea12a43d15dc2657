/*
 * Logs in with a phone number and an SMS code. btnVerify checks the number, starts a 60-second
 * countdown on the handler and asks the server to text a code. btnLogin sends phone and code once
 * the code has at least six characters and its input is enabled. The activity is its own Volley
 * listener for the login reply, and handleLoginResponse stores the session and routes to
 * EditActivity or MainActivity. Both requests share one queue and one tag.
 */
package com.elvavex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.application.MyApplication;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.StringUtils;
import com.elvavex.util.ToastHelper;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Response.ErrorListener, Response.Listener {
	Button loginButton;
	Button verifyButton;
	EditText phoneInput;
	EditText codeInput;
	
	boolean codeEntered;
	private View rootView;
	private RequestQueue requestQueue;
	private LoadingPopup loadingDialog;
	
	int codeLength = 6;
	@SuppressLint("HandlerLeak")
	Handler handler = new LoginHandler(this);
	/**
	 * Seconds left before another code may be requested; btnVerify sets it to 60.
	 */
	int countdown;
	CountdownTask countdownTask = new CountdownTask(this);
	/**
	 * False during a countdown, which makes btnVerify ignore taps.
	 */
	boolean canSendCode = true;
	
	// 网络请求的响应对象
	private Response.Listener codeSentListener = new SmsResponseListener(this);
	private Response.ErrorListener codeErrorListener = new SmsErrorListener(this);
	/**
	 * The same tag on both request types lets them be cancelled together through the queue.
	 */
	private String requestTag = "MyTag";
	
	private void initRequestQueue() {
		requestQueue = Volley.newRequestQueue(this);
	}
	
	private void initViews() {
		loadingDialog = new LoadingPopup(this, this.handler, R.color.center_color_desk);
		loadingDialog.setDismissOnTouch(true);
		
		verifyButton = (Button) findViewById(R.id.verify_button);
		loginButton = (Button) findViewById(R.id.button_login);
		phoneInput = (EditText) findViewById(R.id.phone_edittext);
		codeInput = (EditText) findViewById(R.id.code_edittext);
		// Starts disabled; btnLogin does nothing while it stays disabled.
		codeInput.setEnabled(false);
		
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		codeInput.addTextChangedListener(new InputLimitWatcher(this));
	}
	
	// 登录请求出错时提示并关闭加载框
    @Override
    public void onErrorResponse(VolleyError error) {
	    ToastHelper.getInstance().showToast("出现异常");
	    // Hiding the popup lets the user try again.
	    loadingDialog.dismiss();
    }

	// 登录请求成功时交给登录结果处理
    @Override
    public void onResponse(Object obj) {
		// StringRequest delivers the body as a String.
		this.handleLoginResponse((String) obj);
    }
	
	// 登录响应结果回调，成功就到MainActivity，失败就显示失败原因。这里接收的都是可接受的异常情况而不是RequestError。
	public void handleLoginResponse(String response) {
		JSONObject entry;
		try {
			entry = new JSONObject(response);
			int code = entry.getInt("code");

			// 22000 is the only code that logs in; any other code stays on this screen.
			if (code == 22000) {
				// 登录成功，解析返回的用户信息
				String result = entry.getString("result");

				JSONObject resultEntry = new JSONObject(result);
				String token = resultEntry.getString("token");
				String id = resultEntry.getString("id");
				
				SessionPrefs.saveToken(this, token);
				// The whole result JSON is saved as the profile that EditActivity.loadProfile
				// later parses.
				SessionPrefs.saveInfo(this, result);
				SessionPrefs.saveUserId(this, id);

				// 解析用户是否已经注册（这个标识一般用来判断用户是否需要填写信息）
				boolean isRegister = resultEntry.getBoolean("is_register");
				Intent intent = new Intent();
				// is_register true sends the user to EditActivity in skip mode; false goes
				// straight to MainActivity.
				if (isRegister) {
					intent.setClass(this, EditActivity.class);
					intent.putExtra("skip", true);
				}
				else {
					intent.setClass(this, MainActivity.class);
				}
				
				// 登录成功跳转主页
				startActivity(intent);
				// Finishing removes the login screen from the back stack; the popup is not
				// dismissed on this path.
				finish();
			}
			else {
				// Known failure codes each get a toast; an unknown code shows nothing but still
				// closes the popup.
				if (code == 22001) {
					ToastHelper.getInstance().showToast("登录失败，请重试...");
				}
				else if (code == 22302) {
					ToastHelper.getInstance().showToast("验证码错误！");
				}
				else if (code == 22102) {
					ToastHelper.getInstance().showToast("密码错误！");
				}
				else if (code == 22101) {
					ToastHelper.getInstance().showToast("号码错误！");
				}
				loadingDialog.dismiss();
			}
			
		} catch (JSONException e) {
			// A malformed reply is handled like a network error.
			e.printStackTrace();
			ToastHelper.getInstance().showToast("出现异常");
			loadingDialog.dismiss();
		}
	}
	
	// 点击登录按钮时，用手机号+验证码登录
	public void btnLogin(View v) {
		String code = codeInput.getText().toString();
		
		// 如果验证码是空的，或者没有激活，代表不允许登录，直接无反应
		if (!code.equals("") && code.length() >= 6 && codeInput.isEnabled()){
			String phone = phoneInput.getText().toString();
			// Phone and code are URL-encoded into the GET query.
			String url = "https://www.health-app.example/api/user/login?&phone=" + URLEncoder.encode(phone)
					+ "&code=" + URLEncoder.encode(code);
	        // Passing this twice routes success to onResponse and failure to onErrorResponse.
	        StringRequest req = new StringRequest(Request.Method.GET, url, this, this);
	        req.setTag(this.requestTag);
	        requestQueue.add(req);
	        
	        // 隐藏验证码输入框的键盘
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
			
			// 提示用户正在登录
			loadingDialog.show(rootView);
		}

	}
	
	// 点击使用条款文字时，显示使用条款页面
	public void btnTerms(View v) {
		TermsAty.start(this);
	}
	
	// 如果手机号正确，且验证码没有倒计时，点击获取验证码按钮，
	public void btnVerify(View view) {
		String phone = phoneInput.getText().toString();
		// An empty number or a running countdown makes the tap do nothing.
		if (!phone.equals("") && canSendCode) {
			// 检查是不是正确的手机号，不是就直接提示
			if (!StringUtils.isPhoneNumber(phone)) {
				ToastHelper.getInstance().showToast("电话号码不正确！");
			} else {
				// 给倒计时变量赋值，用于每一秒钟的文字显示
				this.countdown = 60;
				// 倒计时期间不允许再次获取验证码，按钮上的文字是倒计时
				canSendCode = false;
				// The first tick is posted one second later, and the label is set at once so "60秒"
				// shows right away.
				handler.postDelayed(countdownTask, 1000);
				verifyButton.setText("60秒");
				verifyButton.setBackgroundResource(R.drawable.disable_verify_button);

				// 提交到服务器端，效果是接口会给该号码发一条短信
				String url = "https://www.health-app.example/api/user/sendValidateCode?&phone=" + phone;
		        StringRequest req = new StringRequest(Request.Method.GET, url, this.codeSentListener, this.codeErrorListener);
		        req.setTag(this.requestTag);
		        requestQueue.add(req);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.activity_login, null);
		setContentView(rootView);
		MyApplication.ActivityList.add(this);
		this.initViews();
		this.initRequestQueue();
	}
}
