-- res/raw/y_dictionary: words beginning with "y", stored lowercase (getMeaning matches exactly).
CREATE TABLE y_Group (word TEXT, meaning TEXT);
INSERT INTO y_Group (word, meaning) VALUES
  ('year', 'سال'),
  ('yellow', 'پیلا'),
  ('young', 'جوان');
