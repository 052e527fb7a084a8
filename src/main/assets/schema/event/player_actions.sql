CREATE TABLE player_actions (oid TEXT PRIMARY KEY, event_oid TEXT, player_oid TEXT, type TEXT, action_oid TEXT, category_completed_oid TEXT, achievement_completed_oid TEXT, completion_date INTEGER)
