/*
 * Stand-in for the phone's media database (the "media" content provider): answers audio queries
 * (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) from the audio files on external storage at query
 * time, one row per file. Durations (ms) are the sum of the packets this machine's ffprobe reads,
 * 0 when it cannot read the file. No selection or sort order (rows in path order); read-only.
 */
package calvinex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.*;
import org.robolectric.Robolectric;

public class MediaProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.TITLE, Media.DISPLAY_NAME,
            Media.DATA, Media.SIZE, Media.DURATION);

    /** Makes getContentResolver() reach this provider for authority "media". */
    public static MediaProvider register() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Any URI without an "audio" segment gets null here, while the platform's media provider
        // also answers its video and image tables.
        if (!uri.getPathSegments().contains("audio")) return null;
        MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS.toArray(new String[0]) : projection);
        // selection, args and sort are ignored, unlike the platform provider, which filters and
        // orders rows by them.
        List<File> files;
        try (Stream<java.nio.file.Path> s = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            files = s.map(java.nio.file.Path::toFile).filter(f -> f.isFile()
                    && f.getName().toLowerCase().matches(".+\\.(amr|awb|mp3|wav|m4a|aac|ogg|flac)")).sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return c;
        }
        long id = 0;
        for (File f : files) {
            String name = f.getName();
            Object[] all = {++id, name.substring(0, name.lastIndexOf('.')), name, f.getAbsolutePath(),
                    f.length(), durationMs(f)};
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                int k = COLUMNS.indexOf(c.getColumnName(i));
                row[i] = k < 0 ? null : all[k];
            }
            c.addRow(row);
        }
        return c;
    }

    private static long durationMs(File f) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                    "packet=duration_time", "-of", "csv=p=0", f.getAbsolutePath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            double sec;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                sec = r.lines().filter(x -> x.matches("[0-9.]+")).mapToDouble(Double::parseDouble).sum();
            }
            return p.waitFor() == 0 ? Math.round(sec * 1000) : 0;
        } catch (IOException | InterruptedException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes do nothing here: insert gives null, and delete and update give 0, where the platform
     * provider would change rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
