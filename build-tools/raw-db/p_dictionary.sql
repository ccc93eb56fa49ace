-- res/raw/p_dictionary: words beginning with "p", stored lowercase (getMeaning matches exactly).
CREATE TABLE p_Group (word TEXT, meaning TEXT);
INSERT INTO p_Group (word, meaning) VALUES
  ('paper', 'کاغذ'),
  ('peace', 'امن'),
  ('pen', 'قلم'),
  ('people', 'لوگ');
