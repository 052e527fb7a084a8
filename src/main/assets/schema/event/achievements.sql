CREATE TABLE achievements (oid TEXT PRIMARY KEY, event_oid TEXT, name TEXT, category_oid TEXT, times_to_complete INTEGER, type INTEGER, fixed_value INTEGER)
