package com.pelnenix.bearing.client.model;

/**
 * A sponsor banner of the selected event (event table "banners"); a tap opens its url or, without
 * one, the detail of the entity it names.
 */
public class Banner extends SyncObject {

    public static final Creator<Banner> CREATOR = creator(Banner.class);

    @Override
    protected String getTableName() {
        return "banners";
    }

    public String getName() {
        return getString("name");
    }

    public String getBannerAssetUrl() {
        return getString("banner_asset_url");
    }

    public String getUrl() {
        return getString("url");
    }

    public String getEntityRecordOid() {
        return getString("entity_record_oid");
    }

    public String getEntityTableName() {
        return getString("entity_table_name");
    }
}
