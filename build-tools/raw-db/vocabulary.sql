-- res/raw/vocabulary: categories and their words. The screens pass a category's list position as
-- data_type, so the headings are numbered from 0 in row order.
CREATE TABLE vocabulary_heading (word TEXT, meaning TEXT, data_type INTEGER);
CREATE TABLE vocabulary_data (word TEXT, meaning TEXT, data_type INTEGER);
CREATE TABLE versioninfo (version TEXT);
INSERT INTO versioninfo (version) VALUES ('1.0.0');
INSERT INTO vocabulary_heading (word, meaning, data_type) VALUES
  ('Fruits', 'پھل', 0),
  ('Colours', 'رنگ', 1),
  ('Body Parts', 'جسم کے اعضاء', 2),
  ('Days of the Week', 'ہفتے کے دن', 3),
  ('Family', 'خاندان', 4),
  ('Animals', 'جانور', 5);
INSERT INTO vocabulary_data (word, meaning, data_type) VALUES
  ('Apple', 'سیب', 0),
  ('Banana', 'کیلا', 0),
  ('Mango', 'آم', 0),
  ('Grapes', 'انگور', 0),
  ('Orange', 'سنگترہ', 0),
  ('Red', 'سرخ', 1),
  ('Green', 'سبز', 1),
  ('Blue', 'نیلا', 1),
  ('Yellow', 'پیلا', 1),
  ('White', 'سفید', 1),
  ('Head', 'سر', 2),
  ('Eye', 'آنکھ', 2),
  ('Nose', 'ناک', 2),
  ('Hand', 'ہاتھ', 2),
  ('Foot', 'پاؤں', 2),
  ('Monday', 'پیر', 3),
  ('Tuesday', 'منگل', 3),
  ('Wednesday', 'بدھ', 3),
  ('Thursday', 'جمعرات', 3),
  ('Friday', 'جمعہ', 3),
  ('Saturday', 'ہفتہ', 3),
  ('Sunday', 'اتوار', 3),
  ('Father', 'والد', 4),
  ('Mother', 'والدہ', 4),
  ('Brother', 'بھائی', 4),
  ('Sister', 'بہن', 4),
  ('Son', 'بیٹا', 4),
  ('Daughter', 'بیٹی', 4),
  ('Dog', 'کتا', 5),
  ('Cat', 'بلی', 5),
  ('Horse', 'گھوڑا', 5),
  ('Cow', 'گائے', 5),
  ('Lion', 'شیر', 5);
