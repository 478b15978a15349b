#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin: merges their classes (and the plain jars)
# into android-deps.jar, compiles each AAR's res/ with aapt2 and lists the -R order and packages.
set -euo pipefail
target=$1
cd "$target"
rm -rf unpacked classes compiled && mkdir -p unpacked classes compiled
: > res-order.txt
: > packages.txt
# dependencies before dependents: core first, appcompat and material last
order() {
  for f in aars/*; do
    case "$(basename "$f")" in
      core-[0-9]*) echo "0 $f" ;;
      appcompat-resources-*) echo "7 $f" ;;
      appcompat-[0-9]*) echo "8 $f" ;;
      material-*) echo "9 $f" ;;
      *) echo "5 $f" ;;
    esac
  done | sort | cut -d' ' -f2
}
for f in $(order); do
  name=$(basename "$f"); name=${name%.*}
  case "$f" in
    *.jar) (cd classes && unzip -qo "../$f" -x 'META-INF/*') ;;
    *.aar)
      dir=unpacked/$name
      mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
      [ -f "$dir/classes.jar" ] && (cd classes && unzip -qo "../$dir/classes.jar" -x 'META-INF/*')
      for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd classes && unzip -qo "../$j" -x 'META-INF/*'); done
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      echo "$pkg" >> packages.txt
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "compiled/$name.zip"
        echo "$target/compiled/$name.zip" >> res-order.txt
      fi ;;
  esac
done
rm -f android-deps.jar
jar cf android-deps.jar -C classes .
