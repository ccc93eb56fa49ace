-- res/raw/x_dictionary: words beginning with "x", stored lowercase (getMeaning matches exactly).
CREATE TABLE x_Group (word TEXT, meaning TEXT);
INSERT INTO x_Group (word, meaning) VALUES
  ('x-ray', 'ایکسرے'),
  ('xylophone', 'زائلوفون');
