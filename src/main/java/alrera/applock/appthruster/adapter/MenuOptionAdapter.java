/*
 * Fills a list with one TextView per OptionMenu: addAll appends entries and refreshes, and getView
 * reuses a recycled TextView or makes a new one, then sets its padding, text size, title and left
 * icon from the entry at that position.
 */
package alrera.applock.appthruster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alrera.applock.appthruster.object.OptionMenu;

/** The drawer rows: each OptionMenu's icon beside its title. */
public class MenuOptionAdapter extends BaseAdapter {

    Context context;
    /**
     * Entries in the order added; addAll appends, so calling it twice with the same list shows
     * every entry twice.
     */
    List<OptionMenu> items = new ArrayList<>();

    public MenuOptionAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<OptionMenu> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OptionMenu getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16 dp in pixels, e.g. 32 px at density 2.0, used both for the padding all round and for
        // the gap between icon and text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setTextSize(16);
        row.setText(getItem(position).title);
        row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).resource, 0, 0, 0);
        return row;
    }
}
