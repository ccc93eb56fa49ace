-- res/raw/e_dictionary: words beginning with "e", stored lowercase (getMeaning matches exactly).
CREATE TABLE e_Group (word TEXT, meaning TEXT);
INSERT INTO e_Group (word, meaning) VALUES
  ('earth', 'زمین'),
  ('easy', 'آسان'),
  ('egg', 'انڈا'),
  ('eye', 'آنکھ');
