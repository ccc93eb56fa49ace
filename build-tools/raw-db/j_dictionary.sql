-- res/raw/j_dictionary: words beginning with "j", stored lowercase (getMeaning matches exactly).
CREATE TABLE j_Group (word TEXT, meaning TEXT);
INSERT INTO j_Group (word, meaning) VALUES
  ('job', 'نوکری'),
  ('journey', 'سفر'),
  ('joy', 'خوشی');
