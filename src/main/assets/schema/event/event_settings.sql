CREATE TABLE event_settings (oid TEXT PRIMARY KEY, name TEXT, value TEXT);
