CREATE TABLE theme_images (oid TEXT PRIMARY KEY, key TEXT, path TEXT, uri TEXT);
