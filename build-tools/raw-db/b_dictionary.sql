-- res/raw/b_dictionary: words beginning with "b", stored lowercase (getMeaning matches exactly).
CREATE TABLE b_Group (word TEXT, meaning TEXT);
INSERT INTO b_Group (word, meaning) VALUES
  ('beautiful', 'خوبصورت'),
  ('book', 'کتاب'),
  ('boy', 'لڑکا'),
  ('bread', 'روٹی'),
  ('brother', 'بھائی');
