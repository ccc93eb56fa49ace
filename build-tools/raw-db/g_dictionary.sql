-- res/raw/g_dictionary: words beginning with "g", stored lowercase (getMeaning matches exactly).
CREATE TABLE g_Group (word TEXT, meaning TEXT);
INSERT INTO g_Group (word, meaning) VALUES
  ('garden', 'باغ'),
  ('girl', 'لڑکی'),
  ('gold', 'سونا'),
  ('good', 'اچھا'),
  ('green', 'سبز');
