CREATE TABLE notifications (oid TEXT PRIMARY KEY, title TEXT, message TEXT, created_at INTEGER)
