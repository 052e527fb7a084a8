CREATE TABLE game_info (oid TEXT PRIMARY KEY, event_oid TEXT, event_name TEXT, game_url TEXT, group_name TEXT, leaderboard_url TEXT, rule_name TEXT)
