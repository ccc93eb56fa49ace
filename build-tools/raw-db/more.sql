-- res/raw/more: copied to filesDir/more and opened by Room (AppDatabaseMore). The table, the
-- identity hash and user_version match AppDatabaseMore_Impl, so Room takes the file as its own.
CREATE TABLE dairy (word TEXT NOT NULL, meaning TEXT, PRIMARY KEY(word));
CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT);
INSERT INTO room_master_table (id, identity_hash) VALUES (42, 'more-schema-1');
PRAGMA user_version = 1;
INSERT INTO dairy (word, meaning) VALUES
  ('Thank you', 'شکریہ'),
  ('Welcome', 'خوش آمدید'),
  ('Please', 'براہ کرم'),
  ('Sorry', 'معذرت'),
  ('Excuse me', 'معاف کیجیے'),
  ('Congratulations', 'مبارک ہو'),
  ('See you later', 'پھر ملیں گے'),
  ('Take care', 'اپنا خیال رکھنا');
