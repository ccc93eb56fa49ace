#!/usr/bin/env bash
# Builds each bundled SQLite database src/main/res/raw/<name> (no extension, as R.raw names it)
# from build-tools/raw-db/<name>.sql with the sqlite3 CLI. Run it again after editing a .sql file.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
raw="$here/../../src/main/res/raw"
mkdir -p "$raw"
for sql in "$here"/*.sql; do
  db="$raw/$(basename "$sql" .sql)"
  rm -f "$db"
  sqlite3 -bail "$db" < "$sql"
done
