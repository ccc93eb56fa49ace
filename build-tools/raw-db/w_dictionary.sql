-- res/raw/w_dictionary: words beginning with "w", stored lowercase (getMeaning matches exactly).
CREATE TABLE w_Group (word TEXT, meaning TEXT);
INSERT INTO w_Group (word, meaning) VALUES
  ('water', 'پانی'),
  ('window', 'کھڑکی'),
  ('work', 'کام'),
  ('world', 'دنیا');
