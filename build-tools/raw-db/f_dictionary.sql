-- res/raw/f_dictionary: words beginning with "f", stored lowercase (getMeaning matches exactly).
CREATE TABLE f_Group (word TEXT, meaning TEXT);
INSERT INTO f_Group (word, meaning) VALUES
  ('fire', 'آگ'),
  ('flower', 'پھول'),
  ('food', 'کھانا'),
  ('friend', 'دوست');
