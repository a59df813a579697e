/*
 * Backs a ListView of stored sessions. getCount and getView read the users list passed to the
 * constructor, and each row shows the session's uname next to a close icon. Tapping the close icon
 * calls removeItem, which asks UserSessionManager to remove that session by name. removeItem
 * itself does not change users or call notifyDataSetChanged.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.adapter;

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

public class UserListAdapter extends BaseAdapter {
    private LayoutInflater  inflater = null;
    /**
     * Public, and read by position in getView. A null list would fail in getCount.
     */
    public ArrayList<UserSession> users;
    private Context context;

    public UserListAdapter(Context context, ArrayList<UserSession> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    private void removeItem(int position) {
        UserSessionManager.getInstance().removeSession(users.get(position).uname);
    }

    public int getCount() {
        return users.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the session. Callers that need the
     * session read users directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the views it found earlier, stored through setTag, so findViewById
        // runs only for newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "hnyy_user_list_item"),parent,false);
            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(ResourceUtil.getId(context, "history_account"));
            holder.closeView = convertView.findViewById(ResourceUtil.getId(context, "item_close"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, so a recycled row removes the session at its
        // current position and not the one it was first built for.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        holder.accountText.setText(users.get(position).uname);
        return convertView;
    }

    class ViewHolder {
        TextView accountText;
        ImageView closeView;
    }
}
