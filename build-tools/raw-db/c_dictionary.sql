-- res/raw/c_dictionary: words beginning with "c", stored lowercase (getMeaning matches exactly).
CREATE TABLE c_Group (word TEXT, meaning TEXT);
INSERT INTO c_Group (word, meaning) VALUES
  ('cat', 'بلی'),
  ('child', 'بچہ'),
  ('city', 'شہر'),
  ('cold', 'ٹھنڈا');
