-- res/raw/sentence: sentence categories and their sentences. The screens pass a category's list
-- position as data_type, so the headings are numbered from 0 in row order.
CREATE TABLE sentence_heading (word TEXT, meaning TEXT, data_type INTEGER);
CREATE TABLE sentence_data (word TEXT, meaning TEXT, data_type INTEGER);
CREATE TABLE versioninfo (version TEXT);
INSERT INTO versioninfo (version) VALUES ('1.0.0');
INSERT INTO sentence_heading (word, meaning, data_type) VALUES
  ('Greetings', 'سلام و دعا', 0),
  ('Daily Conversation', 'روزمرہ گفتگو', 1),
  ('Travel', 'سفر', 2),
  ('Shopping', 'خریداری', 3);
INSERT INTO sentence_data (word, meaning, data_type) VALUES
  ('Good morning.', 'صبح بخیر۔', 0),
  ('Good night.', 'شب بخیر۔', 0),
  ('How are you?', 'آپ کیسے ہیں؟', 0),
  ('I am fine, thank you.', 'میں ٹھیک ہوں، شکریہ۔', 0),
  ('Nice to meet you.', 'آپ سے مل کر خوشی ہوئی۔', 0),
  ('What is your name?', 'آپ کا نام کیا ہے؟', 1),
  ('My name is Ali.', 'میرا نام علی ہے۔', 1),
  ('Where do you live?', 'آپ کہاں رہتے ہیں؟', 1),
  ('I am hungry.', 'مجھے بھوک لگی ہے۔', 1),
  ('Please give me some water.', 'براہ کرم مجھے تھوڑا پانی دیں۔', 1),
  ('Where is the station?', 'اسٹیشن کہاں ہے؟', 2),
  ('How far is the airport?', 'ہوائی اڈہ کتنی دور ہے؟', 2),
  ('I want to buy a ticket.', 'میں ایک ٹکٹ خریدنا چاہتا ہوں۔', 2),
  ('When does the train leave?', 'ٹرین کب روانہ ہوتی ہے؟', 2),
  ('How much does this cost?', 'اس کی قیمت کیا ہے؟', 3),
  ('This is too expensive.', 'یہ بہت مہنگا ہے۔', 3),
  ('Do you have a smaller size?', 'کیا آپ کے پاس چھوٹا سائز ہے؟', 3),
  ('I will take this one.', 'میں یہ والا لوں گا۔', 3);
