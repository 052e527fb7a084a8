CREATE TABLE locations (oid TEXT PRIMARY KEY, map_oid TEXT, name TEXT)
