CREATE TABLE flight_itineraries (oid TEXT PRIMARY KEY, airline TEXT, flight_number TEXT, departure_airport TEXT, arrival_airport TEXT, departure_time TEXT, arrival_time TEXT, updated_at INTEGER)
