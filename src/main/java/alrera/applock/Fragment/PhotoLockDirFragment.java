/*
 * A vault screen over one private folder under the app's external files. It is set up by title,
 * MIME type, folder name and public restore folder: the public constructor gives the photo values,
 * and VideoLockfragment passes video ones. Adding starts a content pick, copies the stream into
 * the folder under the provider's display name, then asks the provider to delete its copy. Tapping
 * an entry copies it to the public folder, has the media scanner index it and deletes the private
 * copy. After each change refresh rereads the folder.
 */
package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import alrera.applock.R;

/**
 * Photo Vault: picked photos are moved into the app's PhotoVault folder; tapping one moves it back
 * to the public Pictures folder.
 */
@SuppressLint("ValidFragment")
public class PhotoLockDirFragment extends Fragment {

    /**
     * Request code that onActivityResult checks to recognise the pick.
     */
    static final int PICK = 21;

    Activity activity;
    /**
     * Set once by the constructors. title goes on the action bar, type filters the picker, folder
     * is passed to getExternalFilesDir, and publicDir to getExternalStoragePublicDirectory.
     */
    final String title, type, folder, publicDir;
    ListView list;
    /**
     * Kept in the same order as the adapter's names, so a tapped position finds the right file.
     */
    List<File> files;

    public PhotoLockDirFragment(Activity activity) {
        this(activity, "Photo Vault", "image/*", "PhotoVault", Environment.DIRECTORY_PICTURES);
    }

    PhotoLockDirFragment(Activity activity, String title, String type, String folder, String publicDir) {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.folder = folder;
        this.publicDir = publicDir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault, container, false);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        list = (ListView) view.findViewById(R.id.list_files);
        list.setEmptyView(view.findViewById(R.id.tvEmpty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                restore(files.get(position));
            }
        });
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), PICK);
            }
        });
        refresh();
        return view;
    }

    void refresh() {
        files = newestFirst(activity.getExternalFilesDir(folder));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }

    /** The picked item is copied in, then deleted at its source where the provider allows it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens for a cancelled pick, another request code or a result without a URI.
        if (requestCode != PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        ContentResolver resolver = activity.getContentResolver();
        try {
            // A file of the same name already in the folder is overwritten, since FileOutputStream
            // truncates an existing file.
            copy(resolver.openInputStream(uri), new File(activity.getExternalFilesDir(folder), displayName(uri)));
        } catch (IOException e) {
            Toast.makeText(activity, "Could not add this file", Toast.LENGTH_SHORT).show();
            // After a failed copy the source is left alone, and the delete below is not attempted.
            return;
        }
        try {
            resolver.delete(uri, null, null);
        } catch (Exception refused) {
            // The provider keeps its copy.
        }
        refresh();
    }

    /**
     * Starts from the URI's last path segment and replaces it with DISPLAY_NAME when the query
     * returns a row with a non-null value. A URI ending in 42 whose name column reads beach.jpg
     * gives beach.jpg; a null cursor leaves 42.
     */
    String displayName(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
            c.close();
        }
        return name;
    }

    void restore(File file) {
        File dir = Environment.getExternalStoragePublicDirectory(publicDir);
        File out = new File(dir, file.getName());
        try {
            // The result of mkdirs is ignored. If the folder cannot be made, the copy fails and
            // the toast reports it.
            dir.mkdirs();
            copy(new FileInputStream(file), out);
        } catch (IOException e) {
            Toast.makeText(activity, "Could not restore " + file.getName(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan makes the restored file visible to media apps. The private copy is deleted only
        // after the copy has succeeded.
        MediaScannerConnection.scanFile(activity, new String[]{out.getPath()}, null, null);
        file.delete();
        refresh();
    }

    /**
     * Both streams, including the caller's, are closed by try-with-resources on every path. The
     * loop writes exactly the n bytes each read filled and stops when read returns -1 at end of
     * stream.
     */
    static void copy(InputStream in, File to) throws IOException {
        try (InputStream from = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The files of a folder, newest first. */
    static List<File> newestFirst(File dir) {
        // A null folder, or a listFiles call that returns null, gives an empty list rather than an
        // exception.
        File[] found = dir == null ? null : dir.listFiles();
        List<File> files = found == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(found));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so later times sort first, and Long.compare avoids the
                // overflow that subtracting two longs could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
