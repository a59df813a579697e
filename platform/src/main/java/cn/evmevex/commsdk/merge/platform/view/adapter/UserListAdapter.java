/*
 * Backs a list of stored user sessions, showing each uname in a row with a delete icon. getView
 * builds or reuses rows through a ViewHolder kept in the row's tag, and each row's delete icon
 * calls deleteItem with that row's position. Deleting removes the session from UserSessionManager,
 * then from the list, then refreshes the view.
 */
package cn.evmevex.commsdk.merge.platform.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

/**
 * 用户列表适配器
 */
public class UserListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context context;
    public ArrayList<UserSession> list;

    public UserListAdapter(Context pContext, ArrayList<UserSession> pList) {
        context = pContext;
        list = pList;
        mInflater = LayoutInflater.from(pContext);
    }

    /**
     * The list is the caller's own object, so removing here also shrinks the caller's list. Later
     * items shift down: deleting position 1 of 3 moves the item at position 2 to position 1, and
     * notifyDataSetChanged redraws the rows.
     */
    private void deleteItem(int position) {
        UserSessionManager.getInstance().removeSession(list.get(position).uname);
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View pConvertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and id lookups happen only for a new row. A reused row takes its holder from
        // the tag set below.
        if (pConvertView == null) {
            pConvertView = mInflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_ui_user_list_item"), parent, false);
            holder = new ViewHolder();
            holder.accountName = pConvertView.findViewById(ResourceUtil.getId(context, "history_account"));
            holder.closeItem = pConvertView.findViewById(ResourceUtil.getId(context, "item_close"));
            pConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) pConvertView.getTag();
        }
        // 复用的条目也要绑定当前位置
        holder.closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });
        holder.accountName.setText(list.get(position).uname);
        return pConvertView;
    }

    class ViewHolder {
        TextView accountName;
        ImageView closeItem;
    }
}
