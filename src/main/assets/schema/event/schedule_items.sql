CREATE TABLE schedule_items (oid TEXT PRIMARY KEY, name TEXT, description TEXT, start_time TEXT, end_time TEXT, location TEXT, item_type TEXT, requester_oids TEXT, attendee_oids TEXT)
