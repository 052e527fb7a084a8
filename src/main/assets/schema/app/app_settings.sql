CREATE TABLE app_settings (oid TEXT PRIMARY KEY, name TEXT, value TEXT);
