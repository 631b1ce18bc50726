-- Schema of the database2 tests: alias DB1 works in d2a, DB2 in d2b.
DROP SCHEMA IF EXISTS d2a CASCADE;
DROP SCHEMA IF EXISTS d2b CASCADE;
CREATE SCHEMA d2a;
CREATE SCHEMA d2b;
CREATE TABLE d2a.d2_item (
  id      integer PRIMARY KEY,
  name    varchar(40) NOT NULL,
  state   varchar(10),
  amount  numeric(12,2),
  created timestamp
);
CREATE TABLE d2b.d2_item (LIKE d2a.d2_item INCLUDING ALL);
CREATE SEQUENCE d2a.d2_item_seq START 100;
-- the count of items in a state, and a MESSAGES cursor with one line per item
CREATE FUNCTION d2a.d2_item_stats(p_state varchar, OUT cnt integer, OUT messages refcursor) AS $$
BEGIN
  SELECT count(*) INTO cnt FROM d2a.d2_item WHERE state = p_state;
  OPEN messages FOR SELECT 'item ' || name FROM d2a.d2_item WHERE state = p_state ORDER BY id;
END
$$ LANGUAGE plpgsql;
