/*
 * Shows a fixed list of sample notifications in a ListView; the list is filled when the view is
 * created and handed to a NotificationAdapter.
 */
package in.dorrovel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.dorrovel.R;
import in.dorrovel.adapter.NotificationAdapter;
import in.dorrovel.model.Notification;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

  private ListView listView;

  private NotificationAdapter adapter;

  /**
   * The list is a field that is never cleared, so each onCreateView appends the two samples again;
   * a second view creation gives four entries.
   */
  private ArrayList<Notification> notifications = new ArrayList<>();


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notification, container, false);
    listView = (ListView) view.findViewById(R.id.lvNotification);
    // The samples are added before the adapter is built, so the first draw already includes them.
    addSampleNotifications();
    adapter = new NotificationAdapter(getActivity(),notifications);
    listView.setAdapter(adapter);
    return view;
  }

  // Fills the list with fixed sample entries.
  private void addSampleNotifications(){
    notifications.add(new Notification("Team Tastly","Welome to Tastly","2 days ago"));
    notifications.add(new Notification("Team Tastly","Get 20% offer on Burgers @burgerbarn","2 days ago"));
  }
}
