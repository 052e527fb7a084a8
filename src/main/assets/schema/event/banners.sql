CREATE TABLE banners (oid TEXT PRIMARY KEY, name TEXT, banner_asset_url TEXT, url TEXT, entity_record_oid TEXT, entity_table_name TEXT);
