CREATE TABLE speakers (oid TEXT PRIMARY KEY, name TEXT, firstName TEXT, lastName TEXT, asset_url TEXT)
