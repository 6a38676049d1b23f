/*
 * Dialog listing the accounts returned for a phone login and logging in with the one the user
 * taps. The constructor copies the users from the ZallaToThreePhonebean into three lists kept in
 * the same order: ids, display names (the first suffixed as most recent login) and plain names.
 * The ListView shows the display names. On a tap, the handler takes the plain name and id at
 * matching indices and sends them through LoginTask with mLoginListener.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallato.center.bean.ZallaToThreePhonebean;
import com.zallato.center.http.Api;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机号选择账号弹窗
 * 
 * */

public class PhoneChoiceAccounDialog extends BaseDialog implements
		Serializable {

	private LoginListener mLoginListener;
	/**
	 * The constructor reads getData().getUsers() directly, so the bean and its data must be
	 * non-null; an empty users list gives an empty ListView.
	 */
	private ZallaToThreePhonebean threePhonebean;
	// 用来接收返回的用户信息数组中的id值
	private String userid;
	/**
	 * userid, username and plainUserName only keep the value from the last loop pass; the lists
	 * carry the real data.
	 */
	private String username;
	// 返回的用户信息列表
	private List<ZallaToThreePhonebean.DataBean.UsersBean> users;
	// 存放更新后的用户名
	private List<String> mUserNameList;
	// 存放用户id
	private List<String> mUserIdList;
	// 未更新用户名
	private List<String> mPlainUserNameList;
	private String plainUserName;
	// 用户列表适配器
	private ArrayAdapter<String> mUserNameAdapter;
	private ListView mListView;

	public PhoneChoiceAccounDialog(Context context,
			LoginListener otherLoginListener,
			ZallaToThreePhonebean phonebean) {
		super(context);
		this.mLoginListener = otherLoginListener;
		this.threePhonebean = phonebean;
		this.setContentView(ResourceUtils.getLayoutId(mContext,
				"pj_dialog_phone_choice_accound"));
		mPlainUserNameList = new ArrayList<String>();
		mUserNameList = new ArrayList<String>();
		mUserIdList = new ArrayList<String>();
		users = threePhonebean.getData().getUsers();
		// Index i in mUserIdList, mUserNameList and mPlainUserNameList always refers to the same
		// user, and the click handler relies on that alignment.
		for (int i = 0; i < users.size(); i++) {
			userid = String.valueOf(users.get(i).getUserId());
			mUserIdList.add(userid);
		}
		for (int i = 0; i < users.size(); i++) {
			username = users.get(i).getUserName();
			// The first user is labelled as the most recent login. Only the displayed list gets
			// this suffix; mPlainUserNameList keeps the plain name that is sent.
			if (i == 0) {
				username = username + "   (最近登入账号)";
			}
			mUserNameList.add(username);
		}
		for (int i = 0; i < users.size(); i++) {
			plainUserName = users.get(i).getUserName();
			mPlainUserNameList.add(plainUserName);
		}
		ZallaToLogger.d("mUserNameList=" + mUserNameList);

		mListView = (ListView) findViewById(ResourceUtils.getId(mContext,
				"pj_phone_login_userlist"));
		this.mListView.setOnItemClickListener(mPhoneLoginItemListener);
		// Runs after the lists are filled and mListView is found, because the adapter wraps
		// mUserNameList directly.
		InitData();
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {
		mUserNameAdapter = new ArrayAdapter<String>(mContext,
				ResourceUtils.getLayoutId(mContext,
						"pj_adapter_account_choose_item"), mUserNameList);
		mListView.setAdapter(mUserNameAdapter);
	}

	/**
	 * 手机号账号选择事件监听器
	 */
	private AdapterView.OnItemClickListener mPhoneLoginItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ZallaToLogger.d("-----》点击了手机登入选择账号");
			// Matches by plain name instead of using position directly, so each user whose name
			// equals the tapped one starts its own login call; with unique names that is exactly
			// one.
			for (int j = 0; j < mPlainUserNameList.size(); j++) {

				plainUserName = mPlainUserNameList.get(j);
				userid = mUserIdList.get(j);
				
				if (mPlainUserNameList.get(position).equals(mPlainUserNameList.get(j))) {
					ChoiceAccountLogin(plainUserName, userid);
				}
			}
		}
	};
	
	/**
	 * 选择账号登录
	 * 
	 */
	private void ChoiceAccountLogin(String userName, String userId) {
		// platformType is put twice, and HashMap keeps the later value, so "0" is sent. dataeyeId
		// is a fixed string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("userId", userId);
		params.put("platformType", "android");
		params.put("lang", "zh_CN");
		params.put("dataeyeId", "ceshi");
		params.put("platformType", "0");
		LoginTask task = new LoginTask(mContext,
				Api.CHOICE_ACCOUNT, params, mLoginListener, this, 1);
		task.start();
	}
}
