/*
 * Shows notifications in a list, one row per Notification model in list order, with its sender,
 * message and time text.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.model.Notification;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    private ArrayList<Notification> notifications;

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell notifications apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call, so nothing from an earlier row carries over.
        View row = inflater.inflate(R.layout.row_notification, viewGroup, false);
        NotificationViewHolder notificationViewHolder = new NotificationViewHolder();
        notificationViewHolder.fromText = (TextView) row.findViewById(R.id.tvNotificationfrom);
        notificationViewHolder.messageText = (TextView)row.findViewById(R.id.tvMessage);
        notificationViewHolder.timeText = (TextView)row.findViewById(R.id.tvTimeAgo);

        // The three fields are shown exactly as stored; this adapter does no formatting of the
        // time text.
        Notification notification = notifications.get(i);
        notificationViewHolder.fromText.setText(notification.notificationFrom);
        notificationViewHolder.messageText.setText(notification.notificationText);
        notificationViewHolder.timeText.setText(notification.notificationTime);

        return row;
    }

    public class NotificationViewHolder{
        TextView fromText;
        TextView messageText;
        TextView timeText;
    }
}
