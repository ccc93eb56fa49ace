-- res/raw/h_dictionary: words beginning with "h", stored lowercase (getMeaning matches exactly).
CREATE TABLE h_Group (word TEXT, meaning TEXT);
INSERT INTO h_Group (word, meaning) VALUES
  ('hand', 'ہاتھ'),
  ('happy', 'خوش'),
  ('heart', 'دل'),
  ('house', 'گھر');
