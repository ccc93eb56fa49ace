-- res/raw/note: one note per word (saveNote inserts with CONFLICT_REPLACE); starts empty.
CREATE TABLE note (word TEXT UNIQUE, meaning TEXT);
