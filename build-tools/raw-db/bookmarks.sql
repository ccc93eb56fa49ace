-- res/raw/bookmarks: copied to filesDir/bookmarks once; starts empty. The bookmarks table is
-- written by saveBookmarks (key bookmark_number), the recent table by saveRecentWord (key id).
CREATE TABLE bookmarks (bookmark_number INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, meaning TEXT);
CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, meaning TEXT);
