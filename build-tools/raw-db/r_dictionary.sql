-- res/raw/r_dictionary: words beginning with "r", stored lowercase (getMeaning matches exactly).
CREATE TABLE r_Group (word TEXT, meaning TEXT);
INSERT INTO r_Group (word, meaning) VALUES
  ('rain', 'بارش'),
  ('red', 'سرخ'),
  ('river', 'دریا'),
  ('road', 'سڑک');
