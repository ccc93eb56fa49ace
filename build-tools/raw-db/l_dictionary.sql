-- res/raw/l_dictionary: words beginning with "l", stored lowercase (getMeaning matches exactly).
CREATE TABLE l_Group (word TEXT, meaning TEXT);
INSERT INTO l_Group (word, meaning) VALUES
  ('language', 'زبان'),
  ('life', 'زندگی'),
  ('light', 'روشنی'),
  ('love', 'محبت');
