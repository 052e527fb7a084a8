CREATE TABLE attendees (oid TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, suffix TEXT, profile_visibility TEXT)
