-- res/raw/v_dictionary: words beginning with "v", stored lowercase (getMeaning matches exactly).
CREATE TABLE v_Group (word TEXT, meaning TEXT);
INSERT INTO v_Group (word, meaning) VALUES
  ('victory', 'فتح'),
  ('village', 'گاؤں'),
  ('voice', 'آواز');
