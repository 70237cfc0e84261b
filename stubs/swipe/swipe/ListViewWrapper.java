// Stand-in for the swipe-to-dismiss list helper (its library is not served): wraps the ListView it works on.
package swipe;

import android.widget.ListView;

public class ListViewWrapper {
    private final ListView listView;

    public ListViewWrapper(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }
}
