CREATE TABLE rule_actions (oid TEXT PRIMARY KEY, event_oid TEXT, type TEXT, points INTEGER, after_time INTEGER, achievement_completed_next_oid TEXT)
