/*
 * Reads the HackAttempt folder under the app's external files, the folder where FirstActivity
 * saves its photos, and orders it with PhotoLockDirFragment.newestFirst. Each row shows a reduced
 * thumbnail and the file's modification time. It reuses the vault layout, hiding the add button
 * and replacing the empty-list text.
 */
package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import alrera.applock.R;

/**
 * Hidden Eyes: the intruder photos that the lock screen takes on wrong unlocks, newest first. A
 * long press deletes one.
 */
@SuppressLint("ValidFragment")
public class HackAttemptFragment extends Fragment {

    Activity activity;
    ListView list;
    /**
     * Rebuilt from the folder on each refresh. List positions index straight into it, which the
     * long-press handler relies on.
     */
    List<File> photos;

    public HackAttemptFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault, container, false);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Hidden Eyes");
        view.findViewById(R.id.btnAdd).setVisibility(View.GONE);
        TextView empty = (TextView) view.findViewById(R.id.tvEmpty);
        empty.setText("No intruder photos");
        list = (ListView) view.findViewById(R.id.list_files);
        list.setEmptyView(empty);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // The result of delete is not checked. refresh rereads the folder, so a file that
                // was not removed stays in the list.
                photos.get(position).delete();
                refresh();
                return true;
            }
        });
        refresh();
        return view;
    }

    void refresh() {
        // When getExternalFilesDir returns null, newestFirst gives an empty list and the empty
        // view shows.
        photos = PhotoLockDirFragment.newestFirst(activity.getExternalFilesDir("HackAttempt"));
        list.setAdapter(new PhotoAdapter());
    }

    class PhotoAdapter extends ArrayAdapter<File> {
        PhotoAdapter() {
            super(activity, R.layout.row_hackattempt, photos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.row_hackattempt, parent, false);
            File photo = getItem(position);
            BitmapFactory.Options small = new BitmapFactory.Options();
            // A sample size of 8 keeps one pixel in 8 in each direction, so a 1920x1080 photo
            // decodes as 240x135 and uses 1/64 of the memory.
            small.inSampleSize = 8;
            ((ImageView) row.findViewById(R.id.ivPhoto)).setImageBitmap(BitmapFactory.decodeFile(photo.getPath(), small));
            ((TextView) row.findViewById(R.id.tvTime)).setText(
                    DateFormat.getDateTimeInstance().format(new Date(photo.lastModified())));
            return row;
        }
    }
}
