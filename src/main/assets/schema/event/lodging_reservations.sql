CREATE TABLE lodging_reservations (oid TEXT PRIMARY KEY, hotel_name TEXT, check_in TEXT, check_out TEXT, updated_at INTEGER)
