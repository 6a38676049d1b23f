/*
 * Shows a dialog with two tabs of gifts: one lists gifts the user can claim, the other lists gifts
 * already claimed. Both lists load over HTTP with the user id, token and language.
 * changeSelectedItem switches tabs, restyles both tab labels and starts the fetch for the chosen
 * tab. The shared field selectedTab lets each response check that its tab is still showing.
 * Claiming a gift calls getGift, which updates that row in allGiftAdapter. Tapping a claimed row
 * fills and shows the detail panel, where the gift code can be copied. initView must bind the
 * views before any tab change or load.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.ZallaToSDK;
import com.zallato.center.adapter.GiftListAdapter;
import com.zallato.center.bean.ZallaToGiftBean;
import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.widget.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext is not declared here, so it comes from BaseDialog. The views, adapters, toasts and the
 * clipboard lookup all use it.
 */
public class GiftListDialog extends BaseDialog {

	private TextView back;
	private TextView code;
    private TextView copy;
	private ImageView cancel;
	private TextView allText;
	private TextView getText;
	private ListView giftList;
	private NetImageView giftImage;
	private TextView giftName, giftTime, giftContent, giftWay;
	private ScrollView detailLayout;
	/**
	 * Each adapter is replaced by a new one on every non-empty load of its tab. getGift assumes
	 * allGiftAdapter is still the adapter that holds the clicked row.
	 */
	private GiftListAdapter allGiftAdapter;
	private GiftListAdapter getGiftAdapter;
	/**
	 * The value -1 means no tab is selected, 0 means all gifts and 1 means claimed gifts.
	 * changeSelectedItem treats any value other than 0 as the claimed tab.
	 */
	private int selectedTab = -1;


    public GiftListDialog(Context context) {
		super(context);

		// The layout and every view in initView are found by resource name at runtime, so these
		// names must match the layout's ids.
		setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_gift"));
		initView();
		// Together with setCancelable(false), this stops outside taps and the back key from
		// closing the dialog. Only the cancel button dismisses it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
        // Must run after initView, which binds the tab views and list this uses. Because selectedTab
        // starts at -1, this first call gets past the guard and loads the all-gifts tab.
        changeSelectedItem(0);
	}

	/**
	 * Fetches the claimable gifts and turns each element of data.giftList into a ZallaToGiftBean.
	 * If the list is empty, the ListView is hidden. Otherwise a new adapter is built whose status
	 * clicks can claim a gift.
	 */
	private void initData() {
		Map<String, String> params = new HashMap<>();
		params.put("userId", ZallaToSDK.getmUserID());
        params.put("token", ZallaToSDK.getmToken());
        params.put("lang", "zh_CN");
		HttpUtils.getFloatMenu("https://uc.giftcenter.example/gift/curGiftList.do", params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				ZallaToLogger.d("----getGiftList()_onSuccess json ：" + json.toString());
				ZallaToLogger.d("----》getGiftList()_onSuccess msg ：" + msg);
				// A late answer for a tab that is no longer selected is dropped.
				if (selectedTab != 0) {
					return;
				}
				List<ZallaToGiftBean> beanList = new ArrayList<>();
				JSONObject data = json.optJSONObject("data");
				// If "data" or "giftList" is missing, the bean list stays empty, which takes the
				// branch that hides the list.
				JSONArray array = data == null ? null : data.optJSONArray("giftList");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						ZallaToGiftBean giftBean = new ZallaToGiftBean(obj);
						beanList.add(giftBean);
					}
				}
				// beanList is never null here. In the empty case the old adapter, if any, stays
				// attached to the now hidden list.
				if (beanList == null || beanList.size() == 0) {
					giftList.setVisibility(View.GONE);
				} else {
					allGiftAdapter = new GiftListAdapter(mContext, beanList,false);
					allGiftAdapter.setOnStatusClickedListener(new GiftListAdapter.OnStatusClickedListener() {
						@Override
						public void onStatusClicked(ZallaToGiftBean bean,int pos) {
							// Only rows whose isLost is "1" start a claim. Clicks on rows with any
							// other value do nothing.
							if(bean.getIsLost().equals("1")){
								getGift(bean,pos);
							}
						}
					});
					giftList.setAdapter(allGiftAdapter);

				}

			}
		});
	}

	private void initView() {
		cancel = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		allText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_all"));
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedItem(0);
            }
        });
        getText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_get"));
        getText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedItem(1);
            }
        });
        giftList = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_list"));
        detailLayout = (ScrollView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_detailLayout"));
        giftImage = (NetImageView) findViewById(ResourceUtils.getId(mContext, "pg_gift_image"));
        giftName = (TextView) findViewById(ResourceUtils.getId(mContext, "pg_gift_name"));
        giftTime = (TextView) findViewById(ResourceUtils.getId(mContext, "pg_gift_time"));
        giftContent = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_content"));
        giftWay = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_way"));
        back = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_gift_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.GONE);
            }
        });
        code = (TextView) findViewById(ResourceUtils.getId(mContext, "dialog_gift_success_code"));
        copy = (TextView) findViewById(ResourceUtils.getId(mContext, "dialog_gift_success_copy"));
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying only happens when the detail panel holds a code, which showGiftDetail
                // sets. An empty code makes the button do nothing, with no toast.
                if(!TextUtils.isEmpty(code.getText())){
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(code.getText());
                    Toast.makeText(mContext, "复制成功。", Toast.LENGTH_LONG).show();
                }
            }
        });

		// The detail panel starts hidden. showGiftDetail shows it, and the back button hides it
		// again.
		detailLayout.setVisibility(View.GONE);
	}

    /**
     * Clicking the tab that is already selected does nothing, so it does not fetch again. For
     * example, with selectedTab at 0, clicking allText is ignored, while clicking getText sets it
     * to 1, swaps the two label styles and calls initGetData.
     */
    private void changeSelectedItem(int i) {
        if (selectedTab != i){
            selectedTab = i;
            if (i == 0) {
                // The list is made visible before each load because an earlier empty result may
                // have hidden it.
                giftList.setVisibility(View.VISIBLE);
                getText.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_unselected_bg"));
                getText.setTextColor(Color.parseColor("#828282"));
                allText.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_selected_bg"));
                allText.setTextColor(Color.parseColor("#FFFFFF"));
                initData();
            } else{
                giftList.setVisibility(View.VISIBLE);
                getText.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_selected_bg"));
                getText.setTextColor(Color.parseColor("#FFFFFF"));
                allText.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_unselected_bg"));
                allText.setTextColor(Color.parseColor("#828282"));
                initGetData();
            }
        }
    }

    /**
     * 已领取礼包
     */
	private void initGetData() {
		// Works the same way as initData but for claimed gifts. Here a row click opens the detail
		// panel instead of sending a claim.
		Map<String, String> params = new HashMap<>();
		params.put("userId", ZallaToSDK.getmUserID());
		params.put("token", ZallaToSDK.getmToken());
		params.put("lang", "zh_CN");
		HttpUtils.getFloatMenu("https://uc.giftcenter.example/gift/getGiftList.do", params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				ZallaToLogger.d("----getGiftList1()_onSuccess json ：" + json.toString());
				ZallaToLogger.d("----》getGiftList1()_onSuccess msg ：" + msg);
				// If the user has switched back to the all-gifts tab before this response arrives,
				// the response is dropped, so it cannot replace that tab's adapter.
				if (selectedTab != 1) {
					return;
				}
				List<ZallaToGiftBean> beanList = new ArrayList<>();
				JSONObject data = json.optJSONObject("data");
				JSONArray array = data == null ? null : data.optJSONArray("giftList");
				if(array != null && array.length()>0){
					for(int i = 0; i<array.length();i++){
						JSONObject obj = array.optJSONObject(i);
						ZallaToGiftBean giftBean = new ZallaToGiftBean(obj);
						beanList.add(giftBean);
					}
				}
				if (beanList == null || beanList.size() == 0) {
					giftList.setVisibility(View.GONE);
				}else{
					// This adapter is built with true, while the all-gifts adapter is built with
					// false. The same adapter class serves both lists.
					getGiftAdapter = new GiftListAdapter(mContext, beanList,true);
					getGiftAdapter.setOnStatusClickedListener(new GiftListAdapter.OnStatusClickedListener() {
						@Override
						public void onStatusClicked(ZallaToGiftBean bean,int pos) {
							showGiftDetail(bean);
						}
					});
					giftList.setAdapter(getGiftAdapter);

				}
			}
		});
	}

	/**
	 * pos is final so the callback can update the same row after the request returns. The claim is
	 * identified only by the bean's giftId.
	 */
	private void getGift(ZallaToGiftBean bean, final int pos) {
		Map<String, String> params = new HashMap<>();
		params.put("userId", ZallaToSDK.getmUserID());
		params.put("token", ZallaToSDK.getmToken());
		params.put("giftId", bean.getGiftId());
		params.put("lang", "zh_CN");
		// Unlike the list loads, this callback does not check selectedTab. A reply that comes
		// after a tab switch still updates allGiftAdapter.
		HttpUtils.getFloatMenu("https://uc.giftcenter.example/gift/getGift.do", params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				ZallaToLogger.d("----getGift()_onSuccess json ：" + json.toString());
				ZallaToLogger.d("----》getGift()_onSuccess msg ：" + msg);
                // This is only reached from the all-gifts adapter's listener, so it updates that
                // adapter. A response isLost of "4" passes -1 to notifyPosCount and state "3". Any
                // other value, or no data, passes 0 and state "0".
                JSONObject data = json.optJSONObject("data");
                if(data != null && data.optString("isLost").equals("4")){
                    allGiftAdapter.notifyPosCount(pos,-1);
                    allGiftAdapter.notifyItemChanged(pos,"3");
                }else {
                    allGiftAdapter.notifyPosCount(pos,0);
                    allGiftAdapter.notifyItemChanged(pos,"0");
                }
				// The server's msg text is shown as a toast whether or not the claim succeeded. An
				// empty or missing msg shows nothing.
				String message = json.optString("msg");
				if (!TextUtils.isEmpty(message)){
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    /**
     * Fills the panel from one claimed bean and makes it visible over the list. The code put into
     * the code view is what the copy button later puts on the clipboard. The back button hides the
     * panel but leaves its contents in place until the next call.
     */
    private void showGiftDetail(ZallaToGiftBean bean) {
        giftImage.setImageURL(bean.getGiftImg());
        giftName.setText(bean.getGiftName());
        giftTime.setText("截止日："+bean.getEndTime());
        giftContent.setText(bean.getDescription());
        giftWay.setText(bean.getGetDesc());
        code.setText(bean.getGiftCode());
        detailLayout.setVisibility(View.VISIBLE);
	}
}
