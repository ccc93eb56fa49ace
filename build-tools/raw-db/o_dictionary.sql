-- res/raw/o_dictionary: words beginning with "o", stored lowercase (getMeaning matches exactly).
CREATE TABLE o_Group (word TEXT, meaning TEXT);
INSERT INTO o_Group (word, meaning) VALUES
  ('ocean', 'سمندر'),
  ('office', 'دفتر'),
  ('old', 'پرانا'),
  ('open', 'کھولنا');
