CREATE TABLE compass_items (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_record_oid TEXT, message TEXT)
