-- res/raw/m_dictionary: words beginning with "m", stored lowercase (getMeaning matches exactly).
CREATE TABLE m_Group (word TEXT, meaning TEXT);
INSERT INTO m_Group (word, meaning) VALUES
  ('milk', 'دودھ'),
  ('money', 'پیسہ'),
  ('moon', 'چاند'),
  ('morning', 'صبح'),
  ('mother', 'ماں');
