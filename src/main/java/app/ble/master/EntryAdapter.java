/*
 * Holds AdvertisementData entries for an Android list adapter and keeps at most one entry per key.
 * addIfAbsent checks keys before appending, sortItems reorders the list with a caller's
 * comparator, and positions index straight into the list. Ids for getItemId and getViewType both
 * come from the entry's getId.
 */
package app.ble.master;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EntryAdapter extends BaseAdapter {

    private ArrayList<AdvertisementData> items = new ArrayList<>();


    public int getViewType(int position) {
        return getEntry(position).getId().intValue();
    }

    public AdvertisementData getEntry(int position) {
        return items.get(position);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId().intValue();
    }

    /**
     * Does a linear scan comparing keys with equals, so the cost grows with list size. The first
     * entry with a given key wins and later ones are dropped. Entries already in the list must
     * have non-null keys.
     */
    public void addIfAbsent(AdvertisementData element) {
        boolean exists = false;
        for (AdvertisementData i : items) {
            if (i.getKey().equals(element.getKey())) {
                exists = true;
                break;
            }
        }
        if (!exists) items.add(element);
    }

    public void sortItems(Comparator<AdvertisementData> byNameAndAddress) {
        Collections.sort(items, byNameAndAddress);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
