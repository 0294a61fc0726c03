#!/usr/bin/env bash
# Prepares what Maven can't: stages the main sources (src/main/java and the stand-ins in stubs/) in
# target/main-sources; jetifies the two support-library AARs;
# unpacks the AARs copied to target/aar (classes into target/classes, res into target/aar-res), makes their
# res acceptable to Debian's aapt, and runs aapt to make R.java for the app and every library package, plus
# target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/main-sources $T/aar-res $T/generated-sources/r
mkdir -p $T/main-sources $T/aar-res $T/generated-sources/r $T/aar-classes $T/classes
for root in src/main/java $(find stubs -mindepth 1 -maxdepth 1 -type d ! -name backend 2>/dev/null); do
  (cd "$root" && find . -name '*.kt' -o -name '*.java') | while read -r f; do
    f=${f#./}
    mkdir -p "$T/main-sources/$(dirname "$f")" && ln -sf "$PWD/$root/$f" "$T/main-sources/$f"
  done
done
for aar in $T/aar/core-0.9.6.0.aar $T/aar/library-1.4.2.aar; do
  [ -f "$aar.jetified" ] || { java -cp "$T/jetifier/*" build/Jetify.java "$aar" && touch "$aar.jetified"; }
done
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar-res/$name
  mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  # kotlinc leaves its own output folder off the class path, so it reads the library classes from
  # aar-classes; javac, the tests and Robolectric find them in classes
  [ -f "$d/classes.jar" ] && for out in $T/aar-classes $T/classes; do unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; done
  # kotlinc finds a library's top-level functions (core-ktx's extensions) through its .kotlin_module
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $T/aar-classes 2>/dev/null || [ $? = 11 ]; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    pkgs+=("$pkg")
    for f in $(grep -rlE '<id name=|<attr format="[a-z|]+" name="android:' "$d/res" || true); do
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]+" name="(android:[A-Za-z_]+)"\s*/>#<attr name="\1"/>#g' "$f"
    done
    # ids made with @+id in one file and used as @id in a file that aapt reads earlier
    ids=$(comm -23 <(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | cut -d/ -f2 | sort -u) \
      <(grep -rhoE 'type="id" name="[^"]+"|name="[^"]+" type="id"' "$d/res" | grep -oE 'name="[^"]+"' | cut -d'"' -f2 | sort -u))
    if [ -n "$ids" ]; then
      mkdir -p "$d/res/values"
      { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$d/res/values/aapt1_ids.xml"
    fi
  fi
done
res_args=()
for d in $T/aar-res/*/res; do res_args+=(-S "$d"); done
# a library package whose R.java is kept in src/main/java gets no generated R (its ids are pinned
# in res/values/public.xml instead)
extra=$(for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ -f "src/main/java/${p//.//}/R.java" ] || echo "$p"; done | paste -sd: -)
# the kept MessageBox.java reads its library's R, whose resources are in src/main/res
extra="$extra:com.app.infideap.stylishwidget"
FW=$(dpkg -L android-framework-res | grep 'framework-res\.apk$')
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FW" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=be.peldania.app\n' "$PWD/$T/resources.ap_" \
  > $T/classes/com/android/tools/test_config.properties
