-- res/raw/u_dictionary: words beginning with "u", stored lowercase (getMeaning matches exactly).
CREATE TABLE u_Group (word TEXT, meaning TEXT);
INSERT INTO u_Group (word, meaning) VALUES
  ('umbrella', 'چھتری'),
  ('under', 'نیچے'),
  ('use', 'استعمال');
