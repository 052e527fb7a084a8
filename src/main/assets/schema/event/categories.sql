CREATE TABLE categories (oid TEXT PRIMARY KEY, event_oid TEXT, name TEXT)
