-- res/raw/n_dictionary: words beginning with "n", stored lowercase (getMeaning matches exactly).
CREATE TABLE n_Group (word TEXT, meaning TEXT);
INSERT INTO n_Group (word, meaning) VALUES
  ('name', 'نام'),
  ('new', 'نیا'),
  ('news', 'خبر'),
  ('night', 'رات');
