/*
 * Adapter that shows a list of User rows, each with its user name and a delete button; the list is
 * held by reference, and pressing delete hands that row's User to the listener set through
 * setOnDeleteListener, which must remove it from the list and refresh the view itself.
 */
package com.valtaren.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.libs.entity.User;
import com.valtaren.libs.utils.ResUtils;

import java.util.List;

/**
 * 登录页下拉的本地账号列表，每行可删除
 */
public class UserListAdapter extends BaseAdapter {
	private Context context;
	private List<User> users;
	private ManageUsersInterface deleteListener;

	public interface ManageUsersInterface {
		void delete(User user);
	}

	public UserListAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	public void setOnDeleteListener(ManageUsersInterface deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift when a row before them is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; the click listener is still rebound below so a
		// reused row deletes the user now shown in it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResUtils.getLayout("item_user_list", context), parent, false);
		}
		final User user = users.get(position);
		TextView tvUserName = (TextView) convertView.findViewById(ResUtils.getId("tvUserName", context));
		tvUserName.setText(user.getUserName());
		convertView.findViewById(ResUtils.getId("btnDelete", context)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener set, delete presses do nothing.
						if (deleteListener != null) {
							deleteListener.delete(user);
						}
					}
				});
		return convertView;
	}
}
