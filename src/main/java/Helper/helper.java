/*
 * Copies audio, either from an app raw resource or from an existing file, into folders under
 * external storage, then registers the copied file in the MediaStore audio table and makes it the
 * system default ringtone, notification sound or alarm. Each copy method returns an absolute path,
 * which is what the matching set method takes, and each set method does nothing when given null.
 * The class also flags a contact list with header types for a grouped display, deletes files
 * recursively, and copies a raw resource into a temporary sound folder. All methods are static and
 * share no state.
 */
package Helper;

import Constant.Constant_Values;

import Models.Contact_Model_Class;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvolio.setcallertune.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class helper {
    /**
     * Copies the raw resource into TuneMaker/Tunes under the name Audio-N.mp3, where N is random
     * from 0 to 9999, so an earlier file that drew the same N is overwritten. The path is returned
     * even when FileNotFoundException was caught, so the caller can get the path of a file that
     * was never written.
     */
    public static String copyRingtoneToExternal(final Context mContext, int ringtone) {
        String root = Environment.getExternalStorageDirectory().toString();
        File file1 = new File(root + "/TuneMaker");
        // mkdir creates only one level, so TuneMaker must exist before Tunes can be made; both
        // results are ignored, and a folder that already exists is left as it is.
        file1.mkdir();
        File file = new File(root + "/TuneMaker/Tunes");
        file.mkdir();

        Random r = new Random();
        int number = r.nextInt(10000);
        String name = "Audio-" + number + ".mp3";
        File destination = new File(file, name);
        try {
            FileOutputStream outputStream = new FileOutputStream(destination);
            InputStream inputStream = mContext.getResources().openRawResource(ringtone);
            byte[] buffer = new byte[1024];
            int read;
            try {
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read, so a short last chunk is not padded.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return destination.getAbsolutePath();
    }

    /**
     * Writes a MediaStore row for the file, flagged as a ringtone only, and makes the new row the
     * default phone ringtone. The toast shows only when setting the default did not throw; any
     * failure there is swallowed without a message.
     */
    public static void setRingtone(Context context, String path) {
        if (path != null) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, path);
            content.put(MediaStore.MediaColumns.TITLE, Constant_Values.Audio_name);
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.MediaColumns.ARTIST, context.getString(R.string.app_name));
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            content.put(MediaStore.Audio.Media.IS_ALARM, false);
            content.put(MediaStore.Audio.Media.IS_MUSIC, false);


            // Always uses the external audio table, while the notification and alarm variants pick
            // the table from the path with getContentUriForPath.
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          // Removes any row already holding this exact path before inserting, so calling this
          // twice with one path leaves one row rather than two.
          context.getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

            // The URI returned by the insert, not the file path, is what becomes the system
            // default below.
            Uri newUri = context.getContentResolver().insert(audioUri, content);

            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(context, "sucessfully set", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                t.getMessage();
            }
        }
    }

    /**
     * Like copyRingtoneToExternal(Context, int), into TuneMaker/TuneNotification. TuneMaker is
     * created too if it is missing.
     */
    public static String copyNotificationToExternal(final Context mContext, int ringtone) {
        String root = Environment.getExternalStorageDirectory().toString();

        File file = new File(root + "/TuneMaker/TuneNotification");
        file.mkdirs();

        Random r = new Random();
        int number = r.nextInt(10000);
        String name = "Audio-" + number + ".mp3";
        File destination = new File(file, name);
        try {
            FileOutputStream outputStream = new FileOutputStream(destination);
            InputStream inputStream = mContext.getResources().openRawResource(ringtone);
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return destination.getAbsolutePath();
    }

    /**
     * Same delete-then-insert flow as setRingtone, but only IS_NOTIFICATION is put in the row, so
     * the ringtone, alarm and music flags keep whatever the table gives by default. The result is
     * then set as the default notification sound.
     */
    public static void setNotificationSound(Context context, String path) {
        if (path != null) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, path);
            content.put(MediaStore.MediaColumns.TITLE, Constant_Values.Audio_name);
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.MediaColumns.ARTIST, context.getString(R.string.app_name));
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

            // getContentUriForPath chooses the internal or the external audio table from where the
            // path lies, and the delete and insert both use that table.
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(path);
           context.getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri = context.getContentResolver().insert(audioUri, content);

            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Toast.makeText(context, "sucessfully set", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Same random-name raw resource copy as copyRingtoneToExternal(Context, int), but into
     * TuneMaker/Alarm; mkdirs also creates TuneMaker when it is missing.
     */
    public static String copyAlarmToExternal(final Context mContext, int ringtone) {
        String root = Environment.getExternalStorageDirectory().toString();

        File file = new File(root + "/TuneMaker/Alarm");
        file.mkdirs();

        Random r = new Random();
        int number = r.nextInt(10000);
        String name = "Audio-" + number + ".mp3";
        File destination = new File(file, name);
        try {
            FileOutputStream outputStream = new FileOutputStream(destination);
            InputStream inputStream = mContext.getResources().openRawResource(ringtone);
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return destination.getAbsolutePath();
    }

    /**
     * Registers the file as an alarm only and makes it the default alarm, both through
     * RingtoneManager and by writing Settings.System.ALARM_ALERT directly.
     */
    public static void setAlarm(Context context, String path) {
        if (path != null) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, path);
            content.put(MediaStore.MediaColumns.TITLE, Constant_Values.Audio_name);
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.MediaColumns.ARTIST, context.getString(R.string.app_name));
            content.put(MediaStore.Audio.Media.IS_ALARM, true);
            content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(path);
            context.getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri = context.getContentResolver().insert(audioUri, content);

            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                // If the insert returned null, newUri.toString() throws here; the Throwable catch
                // takes it, so no toast is shown and nothing is reported.
                Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, newUri.toString());
                Toast.makeText(context, "sucessfully set", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
            }
        }

    }

    /**
     * Returns a new list holding the same contact objects, and sets each one's type as a side
     * effect. Type 0 starts a new header and type 1 continues the previous one. Only neighbours
     * are compared, so the input must be sorted by name to get one header per letter. A missing or
     * empty name has the empty header, so those sorted first get no header.
     */
    public static ArrayList<Contact_Model_Class> getHeaderList(ArrayList<Contact_Model_Class> usersList) {
        ArrayList<Contact_Model_Class> alcontact = new ArrayList<>();
        String lastHeader = "";
        final int size = usersList.size();
        for (int i = 0; i < size; i++) {
            Contact_Model_Class user = usersList.get(i);
            // The header is the first character of the name in upper case, so "anna" and "Anna"
            // both fall under "A".
            String header = TextUtils.isEmpty(user.getContact_name()) ? "" : String.valueOf(user.getContact_name().charAt(0)).toUpperCase();
            // stays -1 unless the name starts with a digit, which is grouped under "#"
            int num = -1;
            try {
                // parseInt of one character succeeds only for a digit 0 to 9, so "7zip" gives 7,
                // while "" or "-" throw and num stays -1.
                num = Integer.parseInt(header);
            } catch (Exception exception) {
            } finally {
                // Worked example with sorted names Amy, Anna, Bob, 3D, 5G: Amy gets 0 (header A),
                // Anna 1, Bob 0 (header B), 3D 0 with the header set to "#", and 5G 1, since all
                // digits share "#".
                if (num == -1) {
                    if (!TextUtils.equals(lastHeader, header)) {
                        // usersList.get(i) is the same object as user, so the type is written onto
                        // the caller's contacts, not onto copies.
                        usersList.get(i).setType(0);
                        lastHeader = header;
                    } else {
                        usersList.get(i).setType(1);
                    }
                } else if (!TextUtils.equals(lastHeader, "#")) {
                    usersList.get(i).setType(0);
                    lastHeader = "#";
                } else {
                    usersList.get(i).setType(1);
                }
            }
            // The returned list keeps the input order and holds the same objects, so changing an
            // entry in either list changes both.
            alcontact.add(user);
        }
        return alcontact;
    }

    /**
     * Copies an existing file into TuneMaker/Tunes and keeps its file name, so a second file with
     * the same name overwrites the first. Returns the destination path, or null if the copy
     * failed, which the set methods ignore.
     */
    public static String copyRingtoneToExternal(final Context mContext, final String path) {
        String root = Environment.getExternalStorageDirectory().toString();
        File file1 = new File(root + "/TuneMaker");
        file1.mkdir();

        File file = new File(root + "/TuneMaker/Tunes");
        file.mkdir();
        // Only the last path segment is kept, so /sdcard/Music/song.mp3 becomes
        // TuneMaker/Tunes/song.mp3.
        File file2 = new File(path);
        File destination = new File(file, file2.getName());

        // try-with-resources closes both streams even when a read or write throws, and any
        // IOException, a missing source included, makes the method return null.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return destination.getAbsolutePath();
    }

    /**
     * Like copyRingtoneToExternal(Context, String), into TuneMaker/TuneNotification.
     */
    public static String copyNotificationToExternal(final Context mContext, final String path) {
        String root = Environment.getExternalStorageDirectory().toString();
        File file2 = new File(root + "/TuneMaker/TuneNotification");
        file2.mkdirs();

        File file = new File(path);
        // The source file name is kept, so a second file with the same name overwrites the first
        // one in TuneNotification.
        File destination = new File(file2, file.getName());
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return destination.getAbsolutePath();
    }

    /**
     * Like copyRingtoneToExternal(Context, String), into TuneMaker/Alarm.
     */
    public static String copyAlarmToExternal(final Context mContext, final String path) {
        String root = Environment.getExternalStorageDirectory().toString();
        File file2 = new File(root + "/TuneMaker/Alarm");
        file2.mkdirs();

        File file = new File(path);
        // The source file name is kept, so a second file with the same name overwrites the first
        // one in Alarm.
        File destination = new File(file2, file.getName());
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return destination.getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDirectory(Context context, File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                // Children are deleted first, because File.delete removes a directory only when it
                // is empty.
                for (File child : dir.listFiles()) {
                    deleteDirectory(context, child);
                }
            }
            // The boolean result of delete is ignored, so a file that cannot be removed is left in
            // place without notice.
            dir.delete();
        }
    }

    /**
     * Copies a raw resource to SetTuneMaker/tempSound/<resourcename> and returns nothing, so the
     * caller has to build the same path itself. No folders are created here: when tempSound does
     * not exist, FileOutputStream throws FileNotFoundException, which is printed, and nothing is
     * written.
     */
    public static void copyFiletoExternalStorage(Context con, int resourceId, String resourcename) {

        try {
            String pathSDCard = Environment.getExternalStorageDirectory() + "/SetTuneMaker/tempSound/" + resourcename;
            FileOutputStream out = new FileOutputStream(pathSDCard);
            InputStream in = con.getResources().openRawResource(resourceId);
            byte[] buff = new byte[1024];//1k
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
