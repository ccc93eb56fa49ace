-- res/raw/a_dictionary: words beginning with "a", stored lowercase (getMeaning matches exactly).
CREATE TABLE a_Group (word TEXT, meaning TEXT);
INSERT INTO a_Group (word, meaning) VALUES
  ('able', 'قابل'),
  ('about', 'کے بارے میں'),
  ('above', 'اوپر'),
  ('abroad', 'بیرون ملک'),
  ('answer', 'جواب'),
  ('apple', 'سیب');
