#!/usr/bin/env bash
# Links the app's resources with the AARs' (compiled by android-deps) into app.ap_, keeping the ids
# of the committed R.java, generates the libraries' R classes and Robolectric's test_config.properties.
set -euo pipefail
root=$1 deps=$2 target=$3 framework=$4
out=$target/res && gen=$target/generated-sources/r
rm -rf "$out" "$gen" && mkdir -p "$out" "$gen"
# ids.txt: every id of the committed R.java, as "com.quabelio.print:type/name = 0x..."
# (R.java writes a style's dots as underscores)
awk '/public static final class/ { type = $5 }
     /public static int [A-Za-z0-9_]+ = [0-9]+;/ { v = $6; sub(";", "", v); n = $4
       if (type == "style") gsub("_", ".", n)
       printf "com.quabelio.print:%s/%s = 0x%08x\n", type, n, v }' \
  "$root/src/main/java/com/quabelio/print/R.java" > "$out/ids.txt"
aapt2 compile --dir "$root/src/main/res" -o "$out/app.zip"
libs=()
while read -r z; do libs+=(-R "$z"); done < "$deps/res-order.txt"
aapt2 link -o "$out/app.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${libs[@]}" "$out/app.zip" --stable-ids "$out/ids.txt" --java "$gen" \
  --extra-packages "$(paste -sd: "$deps/packages.txt")"
# the committed R.java is the app's R
rm -f "$gen/com/quabelio/print/R.java"
mkdir -p "$target/robolectric-config/com/android/tools"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.quabelio.print
PROPS
