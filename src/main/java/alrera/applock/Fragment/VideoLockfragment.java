package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;

/** Video Vault: the Photo Vault for videos, restored to the public Movies folder. */
@SuppressLint("ValidFragment")
public class VideoLockfragment extends PhotoLockDirFragment {

    public VideoLockfragment(Activity activity) {
        super(activity, "Video Vault", "video/*", "VideoVault", Environment.DIRECTORY_MOVIES);
    }
}
