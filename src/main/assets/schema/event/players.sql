CREATE TABLE players (oid TEXT PRIMARY KEY, event_oid TEXT, access_token TEXT, visible INTEGER, opted_out INTEGER)
