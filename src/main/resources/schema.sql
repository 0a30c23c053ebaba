-- Tables of the time series database, with the columns the program uses.
DROP TABLE IF EXISTS missing_value, series_value, sets_series, series, sets;

CREATE TABLE sets (id integer PRIMARY KEY, name varchar(100) NOT NULL);

-- cat01: number of most correlated series used, cat02: dimensions kept,
-- cat04: 0 when the series may be recovered, align: bit mask of the recovery steps done
CREATE TABLE series (id integer PRIMARY KEY, name varchar(100) NOT NULL,
	granularity integer NOT NULL, len integer NOT NULL,
	cat01 integer, cat02 integer, cat04 integer NOT NULL DEFAULT 0, align integer NOT NULL DEFAULT 0);

CREATE TABLE sets_series (src_set integer REFERENCES sets, src_series integer REFERENCES series,
	PRIMARY KEY (src_set, src_series));

CREATE TABLE series_value (series_id integer REFERENCES series, ts integer,
	val double precision NOT NULL, PRIMARY KEY (series_id, ts));

-- one row a missing timestamp; real_val is the value removed, val05 / val06 the SVD / CENTROID recovery
CREATE TABLE missing_value (series_id integer REFERENCES series, ts integer, norm integer DEFAULT 0,
	real_val double precision, val05 double precision, info05_01 varchar(200), info05_02 varchar(20),
	val06 double precision, info06_01 varchar(200), info06_02 varchar(20),
	PRIMARY KEY (series_id, ts, norm));
