-- Sample data: every series is a*(5+sin(i/4)) + b*cos(i/7) at ts = 10*i, i = 0..99;
-- the values of the missing_value rows are moved out of series_value into real_val.
INSERT INTO sets VALUES (1, 'Set 1'), (2, 'Set 2');
INSERT INTO series VALUES
	(1, 'Target CD', 10, 100, 3, 2, 0, 62),
	(2, 'Target SVD', 10, 100, 3, 2, 0, 30),
	(3, 'Complete A', 10, 100, NULL, NULL, 0, 30),
	(4, 'Complete B', 10, 100, NULL, NULL, 0, 30),
	(5, 'Not recoverable', 10, 100, 3, 2, 1, 62),
	(6, 'Other A', 10, 100, NULL, NULL, 0, 0),
	(7, 'Other B', 10, 100, NULL, NULL, 0, 0);
INSERT INTO sets_series VALUES (1, 1), (1, 2), (1, 3), (1, 4), (1, 5), (2, 6), (2, 7);
INSERT INTO series_value
	SELECT id, 10 * i, a * (5 + sin(i / 4.0)) + b * cos(i / 7.0)
	FROM (VALUES (1, 1, 2), (2, 2, -1), (3, 1, 1), (4, -1, 3), (5, 0.5, 2), (6, 1, 0), (7, 0, 1)) AS c(id, a, b),
		generate_series(0, 99) AS i;
INSERT INTO missing_value (series_id, ts, real_val)
	SELECT series_id, ts, val FROM series_value
	WHERE (series_id = 1 AND ts BETWEEN 200 AND 290) OR (series_id = 1 AND ts BETWEEN 700 AND 740)
		OR (series_id = 2 AND ts BETWEEN 400 AND 490)
		OR (series_id = 5 AND (ts <= 20 OR ts >= 970));
DELETE FROM series_value v USING missing_value m WHERE v.series_id = m.series_id AND v.ts = m.ts;
