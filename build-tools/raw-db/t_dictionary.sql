-- res/raw/t_dictionary: words beginning with "t", stored lowercase (getMeaning matches exactly).
CREATE TABLE t_Group (word TEXT, meaning TEXT);
INSERT INTO t_Group (word, meaning) VALUES
  ('tea', 'چائے'),
  ('teacher', 'استاد'),
  ('time', 'وقت'),
  ('tree', 'درخت');
