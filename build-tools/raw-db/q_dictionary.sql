-- res/raw/q_dictionary: words beginning with "q", stored lowercase (getMeaning matches exactly).
CREATE TABLE q_Group (word TEXT, meaning TEXT);
INSERT INTO q_Group (word, meaning) VALUES
  ('queen', 'ملکہ'),
  ('question', 'سوال'),
  ('quick', 'تیز'),
  ('quiet', 'خاموش');
