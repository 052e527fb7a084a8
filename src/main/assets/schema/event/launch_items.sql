CREATE TABLE launch_items (oid TEXT PRIMARY KEY, display_name TEXT, app_url TEXT, dynamic_url TEXT, login_required INTEGER);
