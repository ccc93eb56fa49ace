-- res/raw/bookmarks_translator: the translator's bookmarks and recents, with their languages;
-- starts empty. checkBKTranslatorDataBase reads versioninfo.version.
CREATE TABLE bookmarks_translator (bookmark_number INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, meaning TEXT, src TEXT, tgt TEXT);
CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, meaning TEXT, src TEXT, tgt TEXT);
CREATE TABLE versioninfo (version TEXT);
INSERT INTO versioninfo (version) VALUES ('1.0.0');
