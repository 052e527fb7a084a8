CREATE TABLE user (oid TEXT PRIMARY KEY, ident TEXT, first_name TEXT, last_name TEXT, icon_url TEXT, app_admin INTEGER, blocked_event_oids TEXT, visible_event_oids TEXT);
