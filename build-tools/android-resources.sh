#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Does, for a Maven-only build
# tested under Robolectric, the part of the Android Gradle plugin's work that tests need:
#   1. unzips every AAR that maven-dependency-plugin:build-classpath listed
#      (target/aar/main-aars.txt: compile+runtime scope, target/aar/test-aars.txt: all scopes),
#   2. copies each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
#      target/test-classes (test-only AARs), where kotlinc, javac and surefire all see them,
#   3. runs aapt (v1, Debian) over src/main/res plus every AAR's res/, linked against the
#      API 29 framework-res.apk: R.java for the app package, a resource APK and R.txt,
#   4. writes R.java for every AAR package from that AAR's R.txt and the final ids,
#   5. writes com/android/tools/test_config.properties so Robolectric finds the APK.
# Needs: aapt and /usr/share/android-framework-res/framework-res.apk
#   (apt-get install -y aapt android-framework-res); unzip, else the JDK's jar; awk, sed.
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${FRAMEWORK_RES:?}"

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AAR_DIR="$BUILD_DIR/aar"
EXPLODED="$AAR_DIR/exploded"
R_DIR="$BUILD_DIR/generated-sources/r"
APK="$BUILD_DIR/resources.ap_"
TEST_CONFIG_DIR="$BUILD_DIR/generated-test-resources/robolectric/com/android/tools"

if ! command -v aapt >/dev/null 2>&1; then
  echo "android-resources.sh: aapt not found; run: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-resources.sh: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2
  exit 1
fi

extract() { # zip dest
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

# A file written by maven-dependency-plugin:build-classpath: paths joined by ':'.
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$AAR_DIR/main-aars.txt")
mapfile -t ALL_AARS < <(read_list "$AAR_DIR/test-aars.txt")

# Unzip one AAR under target/aar/exploded/<last group segment>.<artifactId>-<version>, once.
explode() {
  local aar=$1 group name dir
  group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  name="$group.$(basename "$aar" .aar)"
  dir="$EXPLODED/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    extract "$aar" "$dir"
    fix_res_for_aapt1 "$dir/res"
    touch "$dir/.done"
  fi
  printf '%s\n' "$dir"
}

# AARs are built by AAPT2, whose value syntax is wider than aapt v1's. Rewrite, in the
# unzipped copy only, the forms seen in these libraries:
#   <id name="x"/>                                 -> <item type="id" name="x"/>
#   <attr format="dimension" name="android:foo"/>  -> <attr name="android:foo"/>
#   (aapt v1 reads a format on a framework attr as a second definition of it)
fix_res_for_aapt1() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s# format="[^"]*"##'
  # aapt v1 links a layout's @id/x only if x is already defined: AAPT2 collects ids first.
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

is_main() { local a; for a in "${MAIN_AARS[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
[ -n "$APP_PKG" ] || { echo "android-resources.sh: no package= in $MANIFEST" >&2; exit 1; }

# App resources first: with aapt v1 the left-most -S wins when two define the same name.
RES_ARGS=()
[ -d "$APP_RES" ] && RES_ARGS+=(-S "$APP_RES")
PKGS=()
LIB_RTXT=()
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR"
for aar in "${ALL_AARS[@]}"; do
  dir=$(explode "$aar")
  if is_main "$aar"; then dest=$CLASSES_DIR; else dest=$TEST_CLASSES_DIR; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    ASSET_ARGS+=(-A "$dir/assets")
  fi
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -z "$pkg" ] || [ "$pkg" = "$APP_PKG" ]; then continue; fi
  if [ -f "$dir/R.txt" ]; then
    # R.txt lists every symbol the library's code reads through its own R class.
    [ -s "$dir/R.txt" ] && LIB_RTXT+=("$pkg=$dir/R.txt")
  else
    PKGS+=("$pkg")            # no R.txt: let aapt write a full R for that package
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sed '/^$/d' | sort -u | paste -sd: -)

rm -rf "$R_DIR"
mkdir -p "$R_DIR"
AAPT=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  -J "$R_DIR"
  --output-text-symbols "$AAR_DIR"
  ${EXTRA:+--extra-packages "$EXTRA"}
  -F "$APK")
printf '%q ' "${AAPT[@]}" > "$AAR_DIR/aapt-command.txt"
"${AAPT[@]}"

# R classes of the libraries: only the symbols in each library's R.txt, with the final ids
# from the app's table (aapt's --extra-packages would copy the whole table into every package:
# 53 x 2.3 MB of R.java here, 33 s of javac).
gen_lib_r() { # package library-R.txt
  local pkg=$1 lib_rtxt=$2 out
  out="$R_DIR/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v out="$out" -v lib="$lib_rtxt" -v missing_log="$MISSING_LOG" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); final[$1 " " $2 " " $3] = v; next }
    {
      key = $1 " " $2 " " $3
      if (!(key in final)) { missing = missing " " $2 "/" $3; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " final[key] ";\n"
    }
    END {
      printf "/* Generated by android-resources.sh from %s. */\npackage %s;\n\npublic final class R {\n  private R() {}\n", lib, pkg > out
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]] > out
      print "}" > out
      if (missing != "") print pkg ":" missing >> (missing_log)
    }' "$AAR_DIR/R.txt" "$lib_rtxt"
}
MISSING_LOG="$AAR_DIR/r-symbols-not-linked.txt"
rm -f "$MISSING_LOG"
for entry in "${LIB_RTXT[@]}"; do
  pkg=${entry%%=*}
  # two AARs of one package (rare): merge their R.txt files
  if [ -f "$R_DIR/${pkg//.//}/R.java" ]; then continue; fi
  # the project holds this package's R itself (src/main/java/androidx/...): keep that one
  if [ -f "$BASEDIR/src/main/java/${pkg//.//}/R.java" ]; then continue; fi
  files=()
  for e in "${LIB_RTXT[@]}"; do [ "${e%%=*}" = "$pkg" ] && files+=("${e#*=}"); done
  if [ ${#files[@]} -gt 1 ]; then
    sort -u "${files[@]}" > "$AAR_DIR/R-$pkg.txt"
    gen_lib_r "$pkg" "$AAR_DIR/R-$pkg.txt"
  else
    gen_lib_r "$pkg" "${files[0]}"
  fi
done

mkdir -p "$TEST_CONFIG_DIR"
cat > "$TEST_CONFIG_DIR/test_config.properties" <<EOF
# Written by build-tools/android-resources.sh; read by Robolectric (DefaultManifestFactory)
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF

if [ -s "$MISSING_LOG" ]; then
  # Symbols a library's R.txt names (from the versions it was built against) that the linked
  # resources lack; its code fails with NoSuchFieldError only if it reads one of them.
  echo "android-resources.sh: $(wc -l < "$MISSING_LOG") library R classes miss symbols; see $MISSING_LOG"
fi
echo "android-resources.sh: ${#ALL_AARS[@]} AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $APP_PKG + ${#LIB_RTXT[@]} library packages -> $APK"
