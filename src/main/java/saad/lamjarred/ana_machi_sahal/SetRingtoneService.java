/*
 * Runs on IntentService's single worker thread, one intent at a time. onHandleIntent reads the
 * item, asset folder and type extras, then picks a write order by API level. Both orders share the
 * same helpers for naming, describing, opening, copying and inserting, and differ only in whether
 * the file or the MediaStore row comes first. Every result broadcast carries the type.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies one playlist item (an asset under its folder, or a remote URL) into the public folder of
 * a RingtoneManager type, registers the copy with MediaStore and makes it that type's default
 * sound. Broadcasts RINGTONE_SET, or ERROR when any step fails, with the type and, once known,
 * the MediaStore uri.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "saad.lamjarred.ana_machi_sahal.SetRingtoneService.";
    private static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    private static final String EXTRA_RINGTONE_URI = PREFIX + "RINGTONE_URI";
    private static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
    private static final String ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra falls back to TYPE_RINGTONE, which both directoryFor and describe
        // then treat as a ringtone.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        // This stays null when the write step throws, so an ERROR from a failed copy carries no
        // uri. An ERROR thrown by setActualDefaultRingtoneUri does carry the saved entry's uri.
        Uri uri = null;
        String action;
        try {
            // Q is API 29, the level at which the RELATIVE_PATH column exists; older levels use
            // the DATA path column instead.
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? insertThenWrite(item, folder, type) : writeThenInsert(item, folder, type);
            // Needs the WRITE_SETTINGS permission on API 23 and later; without it this throws.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            action = RINGTONE_SET;
        } catch (IOException | SecurityException e) {
            action = ERROR;
        }

        // setPackage limits delivery to receivers in this app; the action is one of the two PREFIX
        // names that SetRingtoneReceiver compares against.
        final Intent result = new Intent(action)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(getPackageName())
                .putExtra(EXTRA_RINGTONE_TYPE, type);
        if (uri != null) {
            result.putExtra(EXTRA_RINGTONE_URI, uri.toString());
        }

        sendBroadcast(result);
    }

    /**
     * Before API 29: copies the item to a file in the type's public folder, then registers that
     * file's path with MediaStore.
     */
    private Uri writeThenInsert(AudioItem item, String folder, int type) throws IOException {
        final File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
        // Creates the folder and any missing parents. If the folder still cannot be written,
        // FileOutputStream throws IOException and onHandleIntent reports ERROR.
        dir.mkdirs();
        // A file with the same name is overwritten, because FileOutputStream truncates it.
        final File file = new File(dir, fileName(item));
        copy(open(item, folder), new FileOutputStream(file));

        final ContentValues values = describe(item, type);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return insert(values);
    }

    /**
     * API 29 and later: MediaStore takes no file paths, so the entry is made first under the type's
     * public folder and the item is copied into it.
     */
    private Uri insertThenWrite(AudioItem item, String folder, int type) throws IOException {
        final ContentValues values = describe(item, type);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(item));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type));
        // insert throws before any row exists when MediaStore refuses the values, so in that case
        // there is nothing to delete.
        final Uri uri = insert(values);
        try {
            copy(open(item, folder), getContentResolver().openOutputStream(uri));
        } catch (IOException e) {
            // The entry has no sound in it: it must not stay in the type's list.
            getContentResolver().delete(uri, null, null);
            throw e;
        }
        return uri;
    }

    private Uri insert(ContentValues values) throws IOException {
        // ContentResolver.insert returns null rather than throwing when the row is refused.
        // Turning that into IOException lets onHandleIntent treat it like any other failed step.
        final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore did not take " + values);
        }

        return uri;
    }

    /**
     * Title, MIME type and the one flag of the type.
     */
    private static ContentValues describe(AudioItem item, int type) {
        final String name = fileName(item);
        // Takes the text after the last dot and lower-cases it, so "Intro.OGG" gives "ogg". With
        // no dot, lastIndexOf gives -1, so the whole name is used.
        final String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // getMimeTypeFromExtension returns null for an unknown extension, and MIME_TYPE is then
        // stored as null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // For each of the three known types exactly one flag is true; any other type value leaves
        // all three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        return values;
    }

    /** The last segment of the item's uri, e.g. "intro.ogg". */
    private static String fileName(AudioItem item) {
        return Uri.parse(item.getUri()).getLastPathSegment();
    }

    /** An asset under the playlist's folder, or the remote URL. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // Asset paths join folder and uri with "/": folder "ogg" and uri "intro.ogg" open
        // "ogg/intro.ogg".
        return item.isRemote() ? new URL(item.getUrl()).openStream() : getAssets().open(folder + "/" + item.getUri());
    }

    /** Copies and closes both streams. */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        // As try-with-resources, both streams close even when read or write throws; the output
        // closes first, then the input.
        try (InputStream in = input; OutputStream out = output) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its public folder name. Every value other than notification
     * and alarm, including an unknown one, goes to the ringtones folder.
     */
    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }
}
