-- res/raw/k_dictionary: words beginning with "k", stored lowercase (getMeaning matches exactly).
CREATE TABLE k_Group (word TEXT, meaning TEXT);
INSERT INTO k_Group (word, meaning) VALUES
  ('key', 'چابی'),
  ('king', 'بادشاہ'),
  ('knife', 'چاقو'),
  ('knowledge', 'علم');
