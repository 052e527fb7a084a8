package com.pelnenix.bearing.client.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;

import java.util.ArrayList;

/**
 * A photo of an event's item (the row record_oid of table table_name), in the event table "assets":
 * fetched from its url and kept as the file &lt;assets folder&gt;photos/&lt;oid&gt;&lt;extension&gt;.
 */
public class Asset extends SyncObject {

    public static final Creator<Asset> CREATOR = creator(Asset.class);

    @Override
    protected String getTableName() {
        return "assets";
    }

    /**
     * @return the photos of an item in the order of the table; all the event's photos when no table is named
     */
    public static ArrayList<Asset> findPhotosOf(String tableName, String recordOid) {
        if (tableName == null) {
            return new ArrayList<>(findByCriteria(Asset.class, null, null));
        }
        return new ArrayList<>(findByCriteria(Asset.class, "table_name = ? AND record_oid = ?",
                new String[]{tableName, String.valueOf(recordOid)}));
    }

    public String getCaption() {
        return getString("caption");
    }

    public String getUrl() {
        return getString("url");
    }

    /**
     * @return the full-size photo, or null when the asset has no url
     */
    public SizedLoadable getFullLoadable() {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        return new SizedLoadable(url, FileManager.getAssetAbsolutePath() + "photos", getOid() + extension);
    }
}
