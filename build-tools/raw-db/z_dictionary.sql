-- res/raw/z_dictionary: words beginning with "z", stored lowercase (getMeaning matches exactly).
CREATE TABLE z_Group (word TEXT, meaning TEXT);
INSERT INTO z_Group (word, meaning) VALUES
  ('zero', 'صفر'),
  ('zone', 'علاقہ'),
  ('zoo', 'چڑیا گھر');
