/*
 * Shows a list of PackageInfoClass entries: AddMydata swaps in the list to show, setSelected sets
 * one entry's status and redraws, and getView inflates or reuses a row_app row. The row's icon is
 * loaded from the package manager by the entry's appsIcon package, and its lock image is picked
 * from status.
 */
package alrera.applock.appthruster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alrera.applock.R;
import alrera.applock.appthruster.object.PackageInfoClass;

/** The lock list rows: the app's icon, its name, and whether it is locked. */
public class MyAdapter extends BaseAdapter {

    Context context;
    List<PackageInfoClass> items = new ArrayList<>();

    public MyAdapter(Context context) {
        this.context = context;
    }

    public void AddMydata(List<PackageInfoClass> list) {
        // Keeps the caller's list object itself rather than a copy, so setSelected changes the
        // caller's entries too.
        items = list;
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean locked) {
        // position must lie inside the current list, or get throws.
        items.get(position).status = locked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PackageInfoClass getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_app, parent, false);
        PackageInfoClass app = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.ivIcon);
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getAppsIcon()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageDrawable(null);
        }
        ((TextView) row.findViewById(R.id.tvName)).setText(app.getAppname());
        ((ImageView) row.findViewById(R.id.ivLock)).setImageResource(app.status ? R.drawable.lock : R.drawable.lock_unlock);
        return row;
    }
}
