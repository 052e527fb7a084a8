CREATE TABLE assets (oid TEXT PRIMARY KEY, table_name TEXT, record_oid TEXT, caption TEXT, url TEXT)
