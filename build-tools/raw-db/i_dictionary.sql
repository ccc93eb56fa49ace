-- res/raw/i_dictionary: words beginning with "i", stored lowercase (getMeaning matches exactly).
CREATE TABLE i_Group (word TEXT, meaning TEXT);
INSERT INTO i_Group (word, meaning) VALUES
  ('ice', 'برف'),
  ('idea', 'خیال'),
  ('ink', 'سیاہی'),
  ('island', 'جزیرہ');
