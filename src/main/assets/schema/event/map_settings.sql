CREATE TABLE map_settings (oid TEXT PRIMARY KEY, map_oid TEXT, name TEXT, value TEXT)
