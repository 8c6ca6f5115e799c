/*
 * Serves the shared files. On attach it reads the directory map once from the provider's
 * meta-data. query, openFile and delete map a URI back to a file through fileOf, which checks that
 * the file stays inside its directory. getUriForFile works the other way and is static, so it
 * rebuilds the map from the package manager instead of using a provider instance. insert and
 * update always throw.
 */
package com.obmenia.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out content:// URIs for the SDK's own files (the downloaded update APK), so that another
 * app, the package installer, can read them. The directories it may share are the ones named in
 * the xml resource of its meta-data {@link #META_DATA_PATHS}: each element (external-path,
 * external-files-path, files-path, cache-path, external-cache-path) gives a name and a path under
 * that base; a URI is content://authority/name/path-below-that-directory.
 */
public class FileProvider extends ContentProvider {
    /**
     * The meta-data key whose value is the id of the xml resource that lists the shared
     * directories.
     */
    public static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** The shared directories, by name. */
    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Only the first of several ';'-separated authorities is used to find the meta-data. A
        // missing or bad resource throws here, at attach time.
        roots = roots(context, info.authority.split(";")[0]);
    }

    /** The content URI of file, a file in one of the directories the provider of authority shares. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String best = null;
        String bestRoot = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = canonical(root.getValue());
            // Comparing against rootPath + "/" stops a directory named files2 from matching the
            // root files.
            if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                    && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                best = root.getKey();
                bestRoot = rootPath;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no shared directory holds " + path);
        }
        // A file equal to its directory gives an empty rest. Uri.encode leaves the slashes alone,
        // so subdirectories stay separate segments.
        String below = path.substring(bestRoot.length()).replaceFirst("^/", "");
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(best).appendEncodedPath(Uri.encode(below, "/")).build();
    }

    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new HashMap<>();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        // getInt returns 0 when the key is absent, and 0 is not a valid resource id, so 0 stands
        // for no resource.
        if (info == null || info.metaData == null || info.metaData.getInt(META_DATA_PATHS) == 0) {
            throw new IllegalArgumentException("no " + META_DATA_PATHS + " for provider " + authority);
        }
        XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt(META_DATA_PATHS));
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Tags that base does not know give null and are skipped. So is a directory the
                // device lacks at that moment, such as external storage that is not mounted.
                File base = base(context, parser.getName());
                if (base != null) {
                    String path = parser.getAttributeValue(null, "path");
                    // With no path attribute, the base itself is shared. A repeated name replaces
                    // the earlier entry.
                    roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
                }
            }
        } catch (Exception e) {
            // Any parse failure becomes IllegalArgumentException with its cause kept, and the
            // parser is closed either way.
            throw new IllegalArgumentException("bad " + META_DATA_PATHS + " for provider " + authority, e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static File base(Context context, String tag) {
        switch (tag) {
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            default:
                return null;
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // Canonical paths resolve ".." and symbolic links, so the prefix checks compare real
            // locations.
            throw new IllegalArgumentException("cannot resolve " + file, e);
        }
    }

    /** The file a URI of this provider names, refusing one outside its directory. */
    private File fileOf(Uri uri) throws FileNotFoundException {
        // The first path segment names the directory, and the rest of the decoded path is taken
        // below it: for /apk/u.apk the name is apk and the rest is /u.apk.
        String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        File root = name == null ? null : roots.get(name);
        if (root == null) {
            throw new FileNotFoundException("no shared directory for " + uri);
        }
        String rootPath = canonical(root);
        File file = new File(root, uri.getPath().substring(name.length() + 1));
        String path = canonical(file);
        // A rest such as /../x canonicalizes to a path outside the directory and is refused here.
        if (!path.equals(rootPath) && !path.startsWith(rootPath + "/")) {
            throw new FileNotFoundException(uri + " is outside its shared directory");
        }
        return new File(path);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            // A URI outside the shared directories gives a null cursor rather than an exception.
            return null;
        }
        // Without a projection the row has the display name and size. Requested columns other than
        // these two are left null.
        String[] columns = projection == null ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // Takes the text after the last dot, lower-cased. With no dot, the whole path is looked up
        // instead, and an unknown type falls back to application/octet-stream.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if ("apk".equals(extension)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // fileOf runs first, so a URI outside its directory fails with FileNotFoundException
        // before any file is opened. mode takes strings such as "r" or "rw".
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("files are shared, not added");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("files are shared, not changed");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Returns 1 when the file was deleted, and 0 when it could not be deleted, did not
            // exist, or lay outside the shared directories.
            return fileOf(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
