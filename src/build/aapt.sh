#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (v1) for a Maven build.
# Called by exec-maven-plugin in generate-sources:
#   aapt.sh <basedir> <build-dir> <app-package>
# Inputs : target/aar-files/main/*.aar (AARs copied by maven-dependency-plugin, main scopes)
#          target/aar-files/test/*.aar (AARs of test scope only)
# Needs  : aapt + android-framework-res (Debian), bash, unzip, sed, grep, perl.
# Outputs: target/generated-sources/r/**/R.java (app R from aapt; a slim R per library package
#          with resources, from gen-lib-r.pl)
#          target/resources.ap_ (resource apk that Robolectric loads in BINARY mode)
#          target/aapt-command.txt (the exact aapt command line), target/aapt.log
#          target/classes       (classes.jar + libs/*.jar of every main AAR, exploded)
#          target/test-classes  (same for test-only AARs, e.g. androidx.test:monitor)
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

explode_jars() { # $1 = unpacked aar dir, $2 = destination classes dir
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
  done
  rm -f "$dest/module-info.class"
}

# aapt (v1) rejects some constructs that aapt2 accepts in AAR resources; rewrite them:
#  - <attr name="android:foo" format="..."/> inside <declare-styleable>: aapt v1 treats the
#    format as a re-definition of a framework attr ("has already been defined"); drop the format.
#  - <id name="x"/> (aapt2 shorthand, "Found tag id where item is expected") -> <item type="id" name="x"/>
#  - <dimen name="x">30%</dimen> ("Fraction types not allowed") -> <item type="dimen" format="fraction">
sanitize_res() { # $1 = unpacked aar dir
  local f
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | while IFS= read -r -d '' f; do
    sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' "$f"
  done
}

# unpack each AAR once into target/aars/<name>/ (resp. target/aars-test/<name>/)
unpack_all() { # $1 = dir with .aar files, $2 = destination root
  local a n
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    if [ ! -d "$2/$n" ] || [ "$a" -nt "$2/$n" ]; then
      rm -rf "$2/$n"; unzip -q -o "$a" -d "$2/$n"
      sanitize_res "$2/$n"
    fi
  done
}
unpack_all "$OUT/aar-files/main" "$OUT/aars"
unpack_all "$OUT/aar-files/test" "$OUT/aars-test"

S_ARGS=(); RES_DIRS=(); LIB_R=()
# resources of the library stand-ins (stubs/libs/res) come right after the app's own
STUB_RES="$BASE/stubs/libs/res"
if [ -d "$STUB_RES" ]; then S_ARGS+=(-S "$STUB_RES"); RES_DIRS+=("$STUB_RES"); fi
for d in "$OUT"/aars/*/; do
  d=${d%/}
  explode_jars "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); RES_DIRS+=("$d/res"); fi
  # a library needs its own R class (its classes.jar reads e.g. androidx.appcompat.R$attr at run
  # time) when its R.txt lists anything
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && LIB_R+=("$pkg=$d/R.txt")
  fi
done
if [ -d "$OUT/aars-test" ]; then
  for d in "$OUT"/aars-test/*/; do explode_jars "${d%/}" "$OUT/test-classes"; done
fi

# aapt2 <macro name="m">value</macro> (material >= 1.6) is unknown to aapt v1 ("Found tag macro
# where item is expected"): substitute every @macro/m by its value, then drop the <macro> elements.
MACRO_FILES=$(grep -rlE '@macro/|<macro ' "${RES_DIRS[@]}" 2>/dev/null || true)
if [ -n "$MACRO_FILES" ]; then
  # shellcheck disable=SC2086
  perl -e '
    my (%m, %txt);
    for my $f (@ARGV) { open my $h, "<", $f or die "$f: $!"; local $/; $txt{$f} = <$h>; close $h;
      while ($txt{$f} =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }
    for my $f (@ARGV) { my $t = $txt{$f};
      $t =~ s/<macro name="[^"]*">[^<]*<\/macro>//g;
      $t =~ s{\@macro/(\w+)}{ exists $m{$1} ? $m{$1} : die "unknown macro $1 in $f\n" }ge;
      if ($t ne $txt{$f}) { open my $o, ">", $f or die "$f: $!"; print $o $t; close $o } }' $MACRO_FILES
fi

# aapt v1 needs "@+id/x" at the first use of an id, aapt2 also accepts a plain "@id/x" that is
# declared later or in another file. Declare every id used anywhere as <item type="id"/>.
IDS_RES="$OUT/aapt-ids/res"
rm -rf "$OUT/aapt-ids"; mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "${RES_DIRS[@]}" \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"
S_ARGS+=(-S "$IDS_RES")

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# Optional link-time supplement to the API-29 framework: src/build/framework-ext/ (made once by
# tools/gen-framework-ext.sh from android-all's android.R) declares newer public framework
# resources (attr/lStar, color/system_*, ...) at their real ids. It must come BEFORE
# framework-res.apk: aapt v1 sizes a type from the first package of id 0x01 it loaded.
EXT_INCLUDES=()
EXT_SRC="$BASE/src/build/framework-ext"
if [ -f "$EXT_SRC/AndroidManifest.xml" ]; then
  aapt package -f -x -M "$EXT_SRC/AndroidManifest.xml" -S "$EXT_SRC/res" -F "$OUT/framework-ext.apk" >/dev/null
  EXT_INCLUDES=(-I "$OUT/framework-ext.apk")
fi

CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${S_ARGS[@]}"
  "${ASSETS[@]}"
  "${EXT_INCLUDES[@]}" -I "$FRAMEWORK"
  --output-text-symbols "$OUT"
  -J "$GEN"
  -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
# aapt v1 warns once per type about the two id-0x01 packages ("entry count inconsistent",
# "beyond type entryCount") and about strings only present in translations: harmless, filtered.
if ! "${CMD[@]}" > "$OUT/aapt.log" 2>&1; then
  cat "$OUT/aapt-command.txt" "$OUT/aapt.log" >&2
  exit 1
fi
grep -vE 'entry count inconsistent|beyond type entryCount|has no default translation|^[[:space:]]*$' "$OUT/aapt.log" >&2 || true

# R classes of the libraries, with only their own symbols (aapt's --extra-packages would put the
# whole merged table, ~50k lines, into each of ~30 packages: 1.4M lines for javac)
perl "$BASE/src/build/gen-lib-r.pl" "$OUT/R.txt" "$GEN" "${LIB_R[@]}"
