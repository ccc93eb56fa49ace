-- res/raw/d_dictionary: words beginning with "d", stored lowercase (getMeaning matches exactly).
CREATE TABLE d_Group (word TEXT, meaning TEXT);
INSERT INTO d_Group (word, meaning) VALUES
  ('day', 'دن'),
  ('doctor', 'ڈاکٹر'),
  ('dog', 'کتا'),
  ('door', 'دروازہ');
