-- res/raw/s_dictionary: words beginning with "s", stored lowercase (getMeaning matches exactly).
CREATE TABLE s_Group (word TEXT, meaning TEXT);
INSERT INTO s_Group (word, meaning) VALUES
  ('school', 'اسکول'),
  ('sister', 'بہن'),
  ('star', 'ستارہ'),
  ('sun', 'سورج'),
  ('sweet', 'میٹھا');
