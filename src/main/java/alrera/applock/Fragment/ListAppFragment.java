/*
 * Shows the device's launchable apps in a list and lets the user lock or unlock each one with a
 * tap. On first show, when the package table in DataBaseNew is empty, a background task scans
 * launcher activities, stores each new app there and reads back its lock state; later shows
 * rebuild the list from the stored rows instead. Both paths sort by label and hand the list to the
 * adapter. A tap adds or deletes a row in DataBase's "getapppackage" table, updates the status in
 * DataBaseNew and updates the adapter. During the scan, newly stored apps whose package contains
 * the theme package string are also added to a theme list kept as JSON in PrefUtils.
 */
package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import alrera.applock.Activity.MainActivity;
import alrera.applock.R;
import alrera.applock.appthruster.adapter.MyAdapter;
import alrera.applock.appthruster.object.PackageInfoClass;
import alrera.applock.appthruster.object.ThemeData;
import alrera.applock.appthruster.utils.DataBase;
import alrera.applock.appthruster.utils.DataBaseNew;
import alrera.applock.appthruster.utils.PrefUtils;
import alrera.applock.appthruster.utils.Utils;

public class ListAppFragment extends Fragment {

    View view;

    ListView lvapp;

    MyAdapter adapter;

    ProgressBar progressLarge;

    /**
     * Rebuilt by each load path. The click handler takes the toast label from here by position but
     * reads lock state from the adapter, so both must be in the same order; each path sorts before
     * handing the list to the adapter.
     */
    ArrayList<PackageInfoClass> listpackage;

    PackageManager pm;
    PackageInfo pkgInfo;
    /**
     * Reassigned in the click handler and in the scan loop; every use opens and then closes it.
     */
    DataBaseNew db1;
    String packagename;
    int count = 0;

    /**
     * Theme entries decoded from the JSON in PrefUtils and re-encoded after each change in
     * adddata.
     */
    ArrayList<ThemeData> appDatas;
    Gson gson = new Gson();

    ActivityManager mgr;
    // The host, kept for the scan: it goes on in the background after the fragment is detached.
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view must be assigned before initView, which finds its widgets through it.
        view = inflater.inflate(R.layout.fragment_list_apps, container, false);

        initView();

        return view;
    }

    public void initView() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Applock");
        activity = getActivity();

        // This instance is only used to count the stored rows. It is closed before either load
        // path runs, and each path opens its own.
        db1 = new DataBaseNew(getActivity());
        listpackage = new ArrayList<>();

        adapter = new MyAdapter(getActivity());

        lvapp = (ListView) view.findViewById(R.id.list_apps);

        progressLarge = (ProgressBar) view.findViewById(R.id.progressLarge);

        lvapp.setAdapter(adapter);

        lvapp.setOnItemClickListener(mItemClickListener);

        db1.open();

        Cursor c = db1.getPackageList();

        // Nothing stored yet: scan the installed apps, otherwise load the saved list
        if (c.getCount() == 0) {
            c.close();
            db1.close();


            new GetAppsInfo().execute();
        } else {
            c.close();
            db1.close();

            getappList();
        }

    }

    /**
     * Each row supplies the package name in column 1, the lock flag in column 2 and the label in
     * column 3. The app's own package, stored under "app_name", is skipped without regard to case.
     * If there are no rows, the adapter is left untouched.
     */
    public void getappList() {

        listpackage = new ArrayList<PackageInfoClass>();
        DataBaseNew db12 = new DataBaseNew(getActivity());
        db12.open();

        Cursor c = db12.getPackageList();

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {

                    if (!c.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(getActivity(), "app_name"))) {
                        PackageInfoClass obj = new PackageInfoClass();
                        // The scan stores apostrophes as "^", so this restores them; for example,
                        // "A^B" becomes "A'B".
                        obj.setAppname(c.getString(3).replace("^", "'"));
                        obj.setAppsPackagename(c.getString(1));
                        obj.setAppsIcon(c.getString(1));

                        // Only "1" counts as locked; any other value shows the app as unlocked.
                        if (c.getString(2).equals("1"))
                            obj.status = true;
                        else
                            obj.status = false;

                        listpackage.add(obj);

                    }
                } while (c.moveToNext());
            }
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(listpackage, new AppNameComparator());
            adapter.AddMydata(listpackage);
        }
        c.close();
        db12.close();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AppToggleClickListener();

    /**
     * The branch depends on the adapter's current state for the tapped row, not on the database.
     */
    class AppToggleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {

            // The sound plays only when the stored setting equals 1. Each tap creates its own
            // player, which SoundReleaseListener frees.
            if (Utils.getFromUserDefaults1(getActivity(), "param_valid_sound") == 1) {
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.lock_sound);
                mp.setOnCompletionListener(new SoundReleaseListener());
                mp.start();
            }

            if (adapter.getItem(position).status) {
                Toast.makeText(getActivity(), listpackage.get(position).getAppname() + " Unlocked", Toast.LENGTH_SHORT).show();

                DataBase db = new DataBase(getActivity());
                db1 = new DataBaseNew(getActivity());

                db.open();
                // Deletes only the row for this package whose flag is 1. Status "0" is then
                // written so that the next getappList shows the app as unlocked.
                db.delete("getapppackage", "packagename='" +
                        adapter.getItem(position).getAppsPackagename() + "' and flag" + "=" + 1);
                db.close();

                db1.open();
                db1.updateAppList(adapter.getItem(position).getAppsPackagename(), "0");
                db1.close();


                adapter.setSelected(position, false);

            } else {

                Toast.makeText(getActivity(), " Locked :" + listpackage.get(position).getAppname(), Toast.LENGTH_SHORT).show();

                // The interstitial is shown only when an app is locked.
                MainActivity.showAdmobInterstitial();

                long retval = -1;

                ContentValues values = new ContentValues();

                values.put("packagename", adapter.getItem(position).getAppsPackagename());
                values.put("flag", "1");

                DataBase db = new DataBase(getActivity());
                db1 = new DataBaseNew(getActivity());

                db.open();
                retval = db.insert("getapppackage", values);
                db.close();

                db1.open();
                db1.updateAppList(adapter.getItem(position).getAppsPackagename(), "1");
                db1.close();


                // The adapter is marked locked only if the insert did not return -1. The status
                // update above runs either way.
                if (retval != -1)
                    adapter.setSelected(position, true);
            }

        }
    }

    class SoundReleaseListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Frees the player once the clip ends, so players from earlier taps do not stay open.
            mp.release();
        }
    }

    class AppNameComparator implements Comparator<PackageInfoClass> {
        @Override
        public int compare(PackageInfoClass a1, PackageInfoClass a2) {
            return a1.getAppname().compareTo(a2.getAppname());
        }
    }

    public void setPackagename(String packagename) {


        this.packagename = packagename;


    }

    /**
     * If the stored theme string is empty, the list is seeded with a default entry for this app
     * (theme id "0"). It also gets an entry with theme id "1" for the given package if that
     * package has a "banner" drawable. Otherwise the stored list is decoded and the package's
     * entry is updated or added. The result is written back as JSON.
     */
    @SuppressLint("ResourceType")
    public void adddata(String packagename, String appname) {

        ThemeData theme = new ThemeData();

        Type type = new ThemeListTypeToken().getType();
        if (PrefUtils.getTheme(activity).equals("")) {

            appDatas = new ArrayList<>();

            ThemeData data1 = new ThemeData();
            data1.setPackagename(activity.getPackageName());
            data1.setTheme_id("0");
            data1.setBanner_name("default");
            data1.setBanner_img(activity.getString(android.R.string.cancel));
            data1.setIs_download(true);
            appDatas.add(data1);

            ThemeData data11 = new ThemeData();
            data11.setIs_download(true);
            data11.setBanner_img("banner");
            data11.setBanner_name(appname);
            data11.setTheme_id("1");
            data11.setPackagename(packagename);

            if (getDrawable(packagename, "banner") != null) {
                appDatas.add(data11);

            }

            PrefUtils.setTheme(activity, gson.toJson(appDatas));

        } else {

            appDatas = gson.fromJson(PrefUtils.getTheme(activity), type);

            theme.setPackagename(packagename);

            // indexOf matches through ThemeData.equals against an object with only the package
            // name set, so the match depends on how that method compares.
            if (appDatas.indexOf(theme) != -1) {


                int pos = appDatas.indexOf(theme);
                ThemeData upthemedata = new ThemeData();
                upthemedata.setIs_download(true);

                upthemedata.setBanner_img(appDatas.get(pos).getBanner_img());
                upthemedata.setBanner_name(appDatas.get(pos).getBanner_name());
                upthemedata.setPackagename(appDatas.get(pos).getPackagename());
                upthemedata.setTheme_id(appDatas.get(pos).getTheme_id());

                // Removing and re-adding at pos keeps the entry in its place while replacing it
                // with a copy marked as downloaded.
                appDatas.remove(pos);
                appDatas.add(pos, upthemedata);
            } else {

                ThemeData data1 = new ThemeData();
                data1.setIs_download(true);
                data1.setBanner_img("banner");
                data1.setBanner_name(appname);
                data1.setTheme_id("1");
                data1.setPackagename(packagename);

                // A package without a "banner" drawable is not added to the theme list.
                if (getDrawable(packagename, "banner") != null) {
                    appDatas.add(data1);

                }
            }

            PrefUtils.setTheme(activity, gson.toJson(appDatas));

        }


    }

    /**
     * Loads the other package's resources. getIdentifier returns 0 when no drawable has that name,
     * which gives null, and a package that cannot be found also gives null. The found drawable is
     * cast to BitmapDrawable.
     */
    public Bitmap getDrawable(String package_name, String res_name) {
        try {

            Resources res = activity.getPackageManager().
                    getResourcesForApplication(package_name);

            int resID = res.getIdentifier(res_name, "drawable", package_name);
            if (resID == 0) {

                return null;
            } else {
                Log.d("tag", "resID = " + resID);
                Bitmap drawable =
                        ((BitmapDrawable) res.getDrawable(resID)).getBitmap();
                Log.d("tag", "resID = " + resID);
                return drawable;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The subclass keeps the generic type List<ThemeData>, so Gson builds ThemeData elements from
     * the JSON.
     */
    class ThemeListTypeToken extends TypeToken<List<ThemeData>> {
    }


    /**
     * onPreExecute shows the spinner and doInBackground scans and stores the apps. onPostExecute
     * then sorts the list, hides the spinner and fills the adapter on the UI thread.
     */
    public class GetAppsInfo extends AsyncTask<String, String, String> {

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            progressLarge.setVisibility(View.VISIBLE);
        }

        @Override

        protected String doInBackground(String... arg0) {

            listpackage = new ArrayList<PackageInfoClass>();


            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(mainIntent, 0);


            for (int i = 0; i < resInfos.size(); i++) {

                String appName = resInfos.get(i).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                String pkgName = resInfos.get(i).activityInfo.packageName;

                // Skip apps whose label is already in the list
                boolean result = true;

                // Labels are compared without regard to case, so when two packages are both
                // labelled "Mail", only the first is listed.
                for (int j = 0; j < listpackage.size(); j++) {
                    if (listpackage.get(j).getAppname().equalsIgnoreCase(appName)) {
                        result = false;
                        break;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The default home app is resolved on every pass and left out of the list, along
                // with the named launcher package and this app itself.
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
                String currentHomePackage = resolveInfo.activityInfo.packageName;


                if (pkgName.equals(currentHomePackage)) {

                } else if (pkgName.equals("com.google.android.launcher")) {

                } else if (pkgName.equalsIgnoreCase(Utils.getFromUserDefaults(activity, "app_name"))) {

                } else if (result) {
                    db1 = new DataBaseNew(activity);

                    PackageInfoClass obj = new PackageInfoClass();
                    obj.setAppname(appName);
                    obj.setAppsPackagename(pkgName);
                    obj.setAppsIcon(pkgName);
                    listpackage.add(obj);

                    db1.open();

                    // A package that already has a row is not inserted again, so theme
                    // registration only happens for newly stored packages.
                    Cursor cursor = db1.getPackageList(pkgName);
                    if (cursor == null)
                        cursor.close();
                    else if (cursor.getCount() > 0)
                        cursor.close();
                    else {

                        // Apostrophes are stored as "^"; getappList reverses this.
                        db1.insertAppList(pkgName, "0", appName.replace("'", "^"), "1");

                        if (pkgName.contains(activity.getResources().getString(R.string.theme_packagename))) {
                            adddata(pkgName, appName);
                        }

                        cursor.close();
                    }

                    // Any row for this package with status "1" means it is shown as locked.
                    Cursor cursor1 = db1.getPackageListUnique(pkgName, "1");
                    if (cursor1 == null)
                        obj.status = false;
                    else if (cursor1.getCount() > 0)
                        obj.status = true;
                    else
                        obj.status = false;
                    cursor1.close();

                    db1.close();
                }


            }

            return null;

        }

        @Override

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            Collections.sort(listpackage, new AppNameSortComparator());
            progressLarge.setVisibility(View.GONE);

            adapter.AddMydata(listpackage);

        }

        /**
         * Sorts in the same case-sensitive order as AppNameComparator, so both load paths list
         * apps alike.
         */
        class AppNameSortComparator implements Comparator<PackageInfoClass> {
            @Override
            public int compare(PackageInfoClass a1, PackageInfoClass a2) {
                return a1.getAppname().compareTo(a2.getAppname());
            }
        }

    }

    @Override

    public void onPause() {

        super.onPause();
    }

    private void dismissProgressDialog() {

        // Hides the spinner only if it exists and is still visible.
        if (progressLarge != null && progressLarge.getVisibility() == View.VISIBLE)

            progressLarge.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        // Only the spinner is hidden; the scan task is not cancelled and keeps using the stored
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }

}
