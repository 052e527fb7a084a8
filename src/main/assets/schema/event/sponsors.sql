CREATE TABLE sponsors (oid TEXT PRIMARY KEY, organization_name TEXT, description TEXT, position INTEGER)
