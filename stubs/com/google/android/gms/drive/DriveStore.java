// Stand-in for the Drive service: a store on this machine, in the folder named by system property "drive.store.dir".
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Each Drive file is "<id>" (its bytes) plus "<id>.properties" (title, parents, mimeType, trashed: the
 * names of the SearchableFields, so query filters test them directly). The root folder's id is "root".
 */
final class DriveStore implements DriveApi {
    static final String TITLE = SearchableField.TITLE.getName();
    static final String MIME_TYPE = SearchableField.MIME_TYPE.getName();
    static final String TRASHED = SearchableField.TRASHED.getName();
    static final String PARENTS = SearchableField.PARENTS.getName();
    static final String ROOT = "root";
    // CommonStatusCodes.INTERNAL_ERROR
    static final Status FAILED = new Status(8);
    private static final String INFO = ".properties";

    static File dir() {
        File dir = new File(System.getProperty("drive.store.dir",
                new File(System.getProperty("java.io.tmpdir"), "drive-store").getPath()));
        dir.mkdirs();
        return dir;
    }

    static File data(String id) {
        return new File(dir(), id);
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the connection is checked: the client's account name is never read, so every account
     * shares the same stored files, unlike Drive, where each account has its own.
     */
    static void check(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** The file's properties, or null when the store has no such file. */
    static Properties load(String id) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dir(), id + INFO))) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    static boolean save(String id, Properties properties) {
        try (OutputStream out = new FileOutputStream(new File(dir(), id + INFO))) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean delete(String id) {
        data(id).delete();
        return new File(dir(), id + INFO).delete();
    }

    /** Properties of a new, untrashed file in the given folder, with the change set applied. */
    static Properties describe(String parentId, MetadataChangeSet changeSet) {
        Properties properties = new Properties();
        properties.setProperty(PARENTS, parentId);
        properties.setProperty(TRASHED, "false");
        properties.putAll(changeSet.changes);
        return properties;
    }

    static Metadata metadata(String id, Properties properties) {
        boolean folder = DriveFolder.MIME_TYPE.equals(properties.getProperty(MIME_TYPE));
        return new Metadata(new DriveId(id, folder ? DriveId.RESOURCE_TYPE_FOLDER : DriveId.RESOURCE_TYPE_FILE), properties);
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient apiClient, Query query) {
        check(apiClient);
        List<Metadata> found = new ArrayList<>();
        String[] names = dir().list();
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith(INFO)) {
                continue;
            }
            String id = name.substring(0, name.length() - INFO.length());
            Properties properties = load(id);
            if (properties != null && (query.getFilter() == null || query.getFilter().matches(properties))) {
                found.add(metadata(id, properties));
            }
        }
        return StoredResult.of(new MetadataBuffer(found));
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        check(apiClient);
        return StoredResult.of(new StoredContents(null));
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient apiClient) {
        check(apiClient);
        return new StoredResource(new DriveId(ROOT, DriveId.RESOURCE_TYPE_FOLDER));
    }
}
