/*
 * Binds a list of gift beans to the rows of an AdapterView, in one of two modes fixed at
 * construction. With isGet true, each row shows the gift name and a 查看 button. Otherwise the row
 * adds the remaining count, and a status label is chosen from the bean's isLost code. getView
 * reuses row views through a GiftHolder tag, and the status button forwards clicks to an optional
 * OnStatusClickedListener. notifyItemChanged and notifyPosCount edit the shared list in place and
 * then redraw every row.
 */
package com.zallato.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallato.center.bean.ZallaToGiftBean;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.widget.NetImageView;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {
    private boolean isGet ;
    private Context mContext;
    private List<ZallaToGiftBean> zallaToGiftBeanList ;

    /**
     * The list is held by reference, not copied, so the notify methods below change the caller's
     * beans as well.
     */
    public GiftListAdapter(Context mContext, List<ZallaToGiftBean> zallaToGiftBeanList, boolean isGet) {
        this.mContext = mContext;
        this.isGet = isGet;
        this.zallaToGiftBeanList = zallaToGiftBeanList;
    }

    @Override
    public int getCount() {
        return zallaToGiftBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return zallaToGiftBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        GiftHolder holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated by resource
        // name and its four child views are cached in a GiftHolder tag; reused rows then skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(ResourceUtils.getLayoutId(mContext, "pj_widget_gift_item"), null);
            holder = new GiftHolder();
            holder.image = (NetImageView) view.findViewById(ResourceUtils.getId(mContext, "pg_gift_image"));
            holder.name = (TextView) view.findViewById(ResourceUtils.getId(mContext, "pg_gift_name"));
            holder.content = (TextView) view.findViewById(ResourceUtils.getId(mContext, "pg_gift_time"));
            holder.status = (TextView) view.findViewById(ResourceUtils.getId(mContext, "pg_gift_status"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GiftHolder) view.getTag();
        }
        final ZallaToGiftBean giftBean = zallaToGiftBeanList.get(position);
        holder.image.setImageURL(giftBean.getGiftImg());
        if (isGet) {
            holder.name.setText(giftBean.getGiftName());
        } else {
            // Example: a remaining count of "5" and the name "Pack" display as 剩余量：5  Pack, with
            // two spaces between them.
            holder.name.setText("剩余量：" + giftBean.getSurOpenTotal() + "  "+giftBean.getGiftName());
        }
        holder.content.setText("截止日：" + giftBean.getEndTime());
        String statusStr = "";
        if (isGet) {
            statusStr = "查看";
            holder.status.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_selected_bg"));
        } else {
            if (giftBean.getIsLost().equals("1")) { // 非可领状态时按钮为灰色背景，'0':无库存，'1'：可领取，'2'：已过期，'3'：已领取
                holder.status.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_selected_bg"));
            } else {
                holder.status.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_gift_ma_bg"));
            }
            // An isLost value outside 0 to 3 leaves the label empty; in this mode isLost must be
            // non-null, because equals is called on it.
            if(giftBean.getIsLost().equals("0")){
                statusStr = "无库存";
            }else if(giftBean.getIsLost().equals("1")){
                statusStr = "可领取";
            }else if(giftBean.getIsLost().equals("2")){
                statusStr = "已过期";
            }else if(giftBean.getIsLost().equals("3")){
                statusStr = "已领取";
            }
        }

        holder.status.setText(statusStr);
        // The bean is looked up again when the click happens, so the listener receives whatever
        // status notifyItemChanged last stored.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatusClicked(zallaToGiftBeanList.get(position), position);
                }
            }
        });
        return view;
    }

    class GiftHolder {
        NetImageView image;
        TextView name;
        TextView content;
        TextView status;
    }

    public void notifyItemChanged(int pos,String isLost){   //刷新当前位置的领取状态
        // Only the bean at pos is changed, but notifyDataSetChanged redraws all visible rows.
        zallaToGiftBeanList.get(pos).setIsLost(isLost);
        this.notifyDataSetChanged();
    }
    public void notifyPosCount(int pos,int operator){   //刷新当前位置剩余量
        // Any operator other than -1 sets the remaining count to "0", while -1 lowers it by one,
        // so "5" becomes "4". The stored count must parse as an int, or parseInt throws
        // NumberFormatException.
        if (operator != -1) {
            zallaToGiftBeanList.get(pos).setSurOpenTotal("0");
            this.notifyDataSetChanged();
        } else {
            int remainderCount = Integer.parseInt(zallaToGiftBeanList.get(pos).getSurOpenTotal()) - 1;
            zallaToGiftBeanList.get(pos).setSurOpenTotal(remainderCount + "");
            this.notifyDataSetChanged();
        }
    }
    /**
     * Optional: while it is null, status clicks do nothing.
     */
    private OnStatusClickedListener listener;

    public interface OnStatusClickedListener {
        void onStatusClicked(ZallaToGiftBean zallaToGiftBean, int pos);
    }

    public void setOnStatusClickedListener(OnStatusClickedListener l) {
        listener = l;
    }
}
